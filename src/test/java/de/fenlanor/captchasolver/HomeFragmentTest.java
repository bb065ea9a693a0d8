/*
 * Tests the captcha tab. A correct answer earns the number of coins the backend grants and costs
 * one energy, both locally and on the backend. A wrong answer warns at once, shows a new captcha
 * and charges nothing, and a failed request gives the energy back. The two link buttons open their
 * pages.
 */
package de.fenlanor.captchasolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import de.fenlanor.captchasolver.ui.Consts;
import de.fenlanor.captchasolver.ui.User;

import org.junit.Test;

public class HomeFragmentTest extends AppTest {

    /**
     * Types the answer into the captcha field and presses the check button.
     */
    private void enterCaptcha(String text) {
        ((EditText) activity.findViewById(R.id.capure)).setText(text);
        click(R.id.Checkbutton);
    }

    @Test
    public void rightCaptchaEarnsTheSlotsForOneEnergy() {
        User user = UserService.GetUser();
        // The captcha is read before answering, so the test can later see it change.
        String captcha = text(R.id.cap_text);
        enterCaptcha(captcha);

        waitFor(() -> toastText() != null);
        // The coin reward is read from the backend, since the backend decides how many coins a
        // solve earns.
        int coins = backend.account(user.ID).coins;
        assertEquals("You got " + coins + " Coins for solving this Captcha.", toastText());
        assertEquals(coins, user.Diamonds);
        // One solve costs one energy, on the device and on the backend alike.
        assertEquals(BackendStandIn.START_ENERGY - 1, user.Scratches);
        assertEquals(BackendStandIn.START_ENERGY - 1, backend.account(user.ID).energy);
        assertEquals("Energy: " + (BackendStandIn.START_ENERGY - 1), text(R.id.Bar_Energy_Text));

        waitFor(() -> !text(R.id.cap_text).equals(captcha));
        assertEquals("Coins: " + coins, text(R.id.Bar_Coins_Text));
    }

    @Test
    public void wrongCaptchaWarnsAndGivesANewOne() {
        String captcha = text(R.id.cap_text);
        enterCaptcha(captcha + "x");

        // Asserted without waiting, so a wrong answer is handled on the device at once.
        assertEquals("Captcha was wrong!", toastText());
        assertNotEquals(captcha, text(R.id.cap_text));
        assertEquals(0, UserService.GetUser().Diamonds);
        assertEquals(BackendStandIn.START_ENERGY, backend.account(1).energy);
    }

    @Test
    public void failedRequestWarnsAndGivesTheEnergyBack() {
        Consts.BACKENDBASEURL = backend.baseUrl() + "gone/";
        enterCaptcha(text(R.id.cap_text));

        waitFor(() -> "The request failed. Please try it again.".equals(toastText()));
        // Energy taken for the attempt is returned when the request fails, back to the starting
        // value.
        assertEquals(BackendStandIn.START_ENERGY, UserService.GetUser().Scratches);
        assertEquals("Energy: " + BackendStandIn.START_ENERGY, text(R.id.Bar_Energy_Text));
    }

    @Test
    public void linkButtonsOpenTheirPages() {
        click(R.id.facebooksite);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Each link button starts an ACTION_VIEW intent for its fixed page.
        assertEquals("https://social.example/example-developer/", page.getDataString());

        click(R.id.youzubesite);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://video.example/channel/example-channel", page.getDataString());
    }
}
