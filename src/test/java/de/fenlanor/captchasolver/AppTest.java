/*
 * Base for the app's Robolectric tests. Before each test it starts a BackendStandIn, points
 * Consts.BACKENDBASEURL at it and launches MainActivity, waiting until login has shown the captcha
 * tab. After each test it destroys the activity and stops the backend. The helpers act on views
 * and dialogs and then run the main looper, so fragment commits, dialog clicks and Volley replies
 * take effect before the next assertion. The toast helpers read the latest toast's custom view.
 */
package de.fenlanor.captchasolver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;

import de.fenlanor.captchasolver.ui.Consts;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Starts the backend stand-in, points the app at it and launches MainActivity until the user is there.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendStandIn backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        backend = new BackendStandIn(0);
        // Set before launching, because LogIn builds its URL from this value when onCreate runs.
        Consts.BACKENDBASEURL = backend.baseUrl();
        activity = launch();
    }

    @After
    public void stopApp() {
        // Destroying the activity removes its one-second tick before the backend goes away.
        controller.pause().stop().destroy();
        backend.stop();
    }

    protected MainActivity launch() {
        // setup() runs the activity through create, start and resume, but the login reply arrives
        // later, hence the wait below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity launched = controller.get();
        // The captcha text view exists only once the login callback has shown HomeFragment, so it
        // marks a finished login.
        waitFor(() -> launched.findViewById(R.id.cap_text) != null);
        return launched;
    }

    // Runs the main looper until the condition holds, for at most ten seconds.
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running the main looper delivers Volley replies and posted work, so the condition is
            // checked after they land.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // Fails the test once ten seconds have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives the network threads time to finish before the looper is
                // run again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void openTab(int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(itemId);
        // Runs the looper so the fragment transaction from the navigation listener is committed
        // before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null while no toast has been shown yet, which tests use to wait for the first one.
     */
    protected static String toastText() {
        if (ShadowToast.getLatestToast() == null)
            return null;
        // Toasts use a custom view, so the text is read from its textToast child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
    }

    /**
     * Compared with the toast card's stroke colour: WARNING marks failed or refused actions and
     * GOOD marks a successful payout.
     */
    protected static final int WARNING = Color.parseColor("#e67e22");
    protected static final int GOOD = Color.parseColor("#2ecc71");

    protected static int toastColor() {
        return ((MaterialCardView) ShadowToast.getLatestToast().getView()).getStrokeColor();
    }

    // Types into the latest dialog's field and presses its button (a DialogInterface.BUTTON_ constant).
    protected static void answerDialog(String input, int button) {
        // The cast holds because Dialogs builds androidx AlertDialogs.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Fills the first EditText found, which is the only field in the dialogs Dialogs builds.
        findEditText(dialog.getWindow().getDecorView()).setText(input);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first and returns the first EditText, or null when the view tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
