/*
 * Shows a short text toast near the bottom of the screen, built from the custom toast layout
 * instead of the default look. The card outline is green when good is true and orange otherwise.
 */
package de.fenlanor.captchasolver.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.card.MaterialCardView;

import de.fenlanor.captchasolver.R;

public class CustomToast {
    public enum State {
        error,
        good,
        warning
    }


    public static void ShowToast(FragmentActivity activity, boolean good, String text) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated against the activity's own toast_layout_root view if it has one, and the card
        // is then found by that same ID inside the result.
        View layout = inflater.inflate(R.layout.toast, activity.findViewById(R.id.toast_layout_root));

        MaterialCardView card = layout.findViewById(R.id.toast_layout_root);


        int colorGood = Color.parseColor("#2ecc71");
        int colorError = Color.parseColor("#c0392b");

        int colorWarning = Color.parseColor("#e67e22");
        if (good) {
            card.setStrokeColor(colorGood);
        } else {
            card.setStrokeColor(colorWarning);
        }

        TextView textView = layout.findViewById(R.id.textToast);
        textView.setText(text);

        Toast toast = new Toast(activity);
        // Anchored to the bottom edge and raised 175 pixels above it.
        toast.setGravity(Gravity.BOTTOM, 0, 175);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();


    }
}
