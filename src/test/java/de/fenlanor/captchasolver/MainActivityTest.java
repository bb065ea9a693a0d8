/*
 * Tests MainActivity's startup: the first start registers user 1, shows the captcha tab and fills
 * the toolbar. The one-second tick raises both gift counters, and a second start logs the saved
 * user back in with the values the backend now holds.
 */
package de.fenlanor.captchasolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.fenlanor.captchasolver.ui.User;
import de.fenlanor.captchasolver.ui.home.HomeFragment;

import java.time.Duration;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void firstStartRegistersAndShowsTheCaptchaTab() {
        User user = UserService.GetUser();
        assertEquals(1, user.ID);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof HomeFragment);
        assertEquals(6, text(R.id.cap_text).length());
        assertEquals("Energy: " + BackendStandIn.START_ENERGY, text(R.id.Bar_Energy_Text));
        assertEquals("Coins: 0", text(R.id.Bar_Coins_Text));

        double lastLogin = user.LastLogin;
        double lastVideo = user.LastVideo;
        // Three simulated seconds run three ticks, so each counter rises by 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(lastLogin + 3, user.LastLogin, 0.001);
        assertEquals(lastVideo + 3, user.LastVideo, 0.001);
    }

    @Test
    public void secondStartLogsTheSavedUserIn() {
        String apiKey = UserService.GetUser().API_Key;
        controller.pause().stop().destroy();
        // Coins changed on the backend only reach the app if the second start really fetches the
        // user through Login.
        backend.account(1).coins = 777;

        activity = launch();

        User user = UserService.GetUser();
        assertEquals(1, user.ID);
        assertEquals(apiKey, user.API_Key);
        assertEquals("Coins: 777", text(R.id.Bar_Coins_Text));
    }
}
