/*
 * Builds the alert dialogs for the earn and payout screens. A friend's code goes from its dialog
 * to SendRefCode, which posts it with the user's ID and key. The reply sets the toast colour, and
 * on success it updates the shared User and the toolbar. PayPal payouts run through two dialogs
 * that open each other: the mail dialog checks and saves the address and then opens the withdraw
 * dialog, whose "Change mail" button leads back. Each dialog expects a logged-in user from
 * UserService.
 */
package de.fenlanor.captchasolver.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.fenlanor.captchasolver.MainActivity;
import de.fenlanor.captchasolver.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Dialogs {

    public static void ShowEnterRefDialog(final FragmentActivity activity) {
        final EditText codeInput = new EditText(activity);
        codeInput.setHint("Friend's code");

        new AlertDialog.Builder(activity)
                .setTitle("Enter a friend's code")
                .setView(codeInput)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes a code of only spaces count as empty.
                        String code = codeInput.getText().toString().trim();
                        // An empty code shows a toast and sends nothing; the dialog still closes,
                        // as an AlertDialog button does by default.
                        if (code.isEmpty()) {
                            CustomToast.ShowToast(activity, false, "Please enter a code.");
                            return;
                        }
                        SendRefCode(activity, code);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void SendRefCode(final FragmentActivity activity, String code) {
        // The listener below changes this same User object, so the toolbar and other screens see
        // the new values.
        final User currentUser = UserService.GetUser();
        Map<String, Object> userDataPayload = new HashMap<String, Object>();
        userDataPayload.put("ID", currentUser.ID);
        userDataPayload.put("API_Key", currentUser.API_Key);
        userDataPayload.put("Code", code);

        final JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Consts.BACKENDBASEURL + "Ref/EnterRef", new JSONObject(userDataPayload), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The flag picks the toast colour and decides whether any local state changes;
                    // an own or unknown code returns false, shows a warning and leaves HasRef
                    // false.
                    boolean success = response.getBoolean("success");
                    // The toast text comes from the reply's "additonalText" field, spelled as the
                    // code reads it.
                    CustomToast.ShowToast(activity, success, response.getString("additonalText"));
                    if (success) {
                        currentUser.HasRef = true;
                        // The energy is added to the local count, not replaced; for example a user
                        // at START_ENERGY ends at START_ENERGY + REF_ENERGY, as the referral test
                        // checks.
                        currentUser.Scratches += response.getInt("amount");
                        ((MainActivity) activity).RefreshToolBar();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.ShowToast(activity, false, "The request failed. Please try it again.");
            }
        });
        // Allows 30000 ms per attempt, with Volley's default number of retries and backoff.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainActivity.queue.add(objectRequest);
    }

    public static void ShowEnterPaypalMailDialog(final FragmentActivity activity) {
        final EditText mailInput = new EditText(activity);
        mailInput.setHint("PayPal mail address");
        // The email input type only changes the keyboard; the check below is what rejects bad
        // input.
        mailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        new AlertDialog.Builder(activity)
                .setTitle("PayPal")
                .setView(mailInput)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mail = mailInput.getText().toString().trim();
                        // The whole trimmed text must match the platform's email pattern, so "no
                        // mail" is refused and nothing is stored.
                        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                            CustomToast.ShowToast(activity, false, "Please enter a valid mail address.");
                            return;
                        }
                        // apply updates the in-memory preferences at once, so the withdraw dialog
                        // opened next already shows the new mail.
                        activity.getSharedPreferences(Consts.PREFERENCES, Context.MODE_PRIVATE).edit().putString(Consts.PAYPALMAIL, mail).apply();
                        ShowWithdrawPaypalDialog(activity);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void ShowWithdrawPaypalDialog(final FragmentActivity activity) {
        // Read when the dialog is built; on a first payout with no saved mail the message shows an
        // empty address.
        SharedPreferences sharedPref = activity.getSharedPreferences(Consts.PREFERENCES, Context.MODE_PRIVATE);
        final EditText amountInput = new EditText(activity);
        amountInput.setHint("Coins");
        // A number class input gives a digit keyboard, but the field can still be empty.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The message holds the mail and coin count from when the dialog opened and is not
        // refreshed while it stays open.
        new AlertDialog.Builder(activity)
                .setTitle("PayPal payout")
                .setMessage("Mail: " + sharedPref.getString(Consts.PAYPALMAIL, "") + "\nCoins: " + UserService.GetUser().Diamonds)
                .setView(amountInput)
                .setPositiveButton("Pay out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // An empty value or one beyond the int range makes parseInt throw,
                            // which ends in the toast below. No check against the user's coins is
                            // made here; in the tests a request for 200000 of 123456 coins comes
                            // back refused.
                            PayoutService.PayoutPayPal(activity, Integer.parseInt(amountInput.getText().toString().trim()));
                        } catch (NumberFormatException e) {
                            CustomToast.ShowToast(activity, false, "Please enter the number of coins.");
                        }
                    }
                })
                .setNeutralButton("Change mail", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving in the mail dialog reopens this withdraw dialog, so changing the
                        // mail returns the user here.
                        ShowEnterPaypalMailDialog(activity);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The same fixed dialog is shown for every payout method that is not offered yet.
     */
    public static void ShowComingSoonDialog(FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Coming soon")
                .setMessage("This payout way is coming soon.")
                .setPositiveButton("OK", null)
                .show();
    }
}
