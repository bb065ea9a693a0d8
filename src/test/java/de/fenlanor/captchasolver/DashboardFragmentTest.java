/*
 * Tests the dashboard tab: the daily and hourly gifts add energy and restart their countdowns, a
 * failed gift request leaves the gift due, and a friend's code is refused when empty or the user's
 * own but accepted for another user. They also check that sharing sends the user's code and that
 * both offerwall buttons open pages carrying the user's ID. Each test starts from the logged-in
 * user 1 that AppTest sets up.
 */
package de.fenlanor.captchasolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import de.fenlanor.captchasolver.ui.Consts;
import de.fenlanor.captchasolver.ui.Kiwi;
import de.fenlanor.captchasolver.ui.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashboardFragmentTest extends AppTest {

    // Taps a due gift card: the video runs, the backend adds energy and the countdown starts again.
    private void takeGift(int cardId, int timeId) {
        openTab(R.id.navigation_dashboard);
        // "Get now" marks the gift as due; the test waits until the counters say so.
        waitFor(() -> text(timeId).equals("Get now"));
        User user = UserService.GetUser();

        click(cardId);
        // The energy after one gift, starting from the backend's starting energy.
        int energy = BackendStandIn.START_ENERGY + BackendStandIn.GIFT_ENERGY;
        waitFor(() -> text(R.id.Bar_Energy_Text).equals("Energy: " + energy));
        assertEquals(energy, user.Scratches);
        assertEquals("Your Energy was added!", toastText());
        // The label leaving "Get now" shows the countdown has started again.
        waitFor(() -> !text(timeId).equals("Get now"));

        int toasts = ShadowToast.shownToastCount();
        // A second tap while the countdown runs must show no toast and change no energy.
        click(cardId);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(energy, user.Scratches);
    }

    @Test
    public void dailyGiftAddsEnergyAndRestartsItsCountdown() {
        takeGift(R.id.Earn_Daily_Card, R.id.Earn_Daily_Time);
        assertEquals("24:00", text(R.id.Earn_Daily_Time).substring(0, 5));
    }

    @Test
    public void hourlyGiftAddsEnergyAndRestartsItsCountdown() {
        takeGift(R.id.Earn_Hourly_Card, R.id.Earn_Hourly_Time);
        // The hourly countdown must read 00 or 01 hours, in HH:MM:SS form.
        assertTrue(text(R.id.Earn_Hourly_Time).matches("0[01]:\\d\\d:\\d\\d"));
    }

    @Test
    public void failedGiftRequestWarnsAndLeavesTheGiftDue() {
        openTab(R.id.navigation_dashboard);
        waitFor(() -> text(R.id.Earn_Hourly_Time).equals("Get now"));
        // The extra path segment makes every request fail, which the app has to report with a
        // warning toast.
        Consts.BACKENDBASEURL = backend.baseUrl() + "gone/";
        click(R.id.Earn_Hourly_Card);
        waitFor(() -> "The request failed. Please try it again.".equals(toastText()));

        // With the URL restored, the gift is still due, so the next tap pays it out.
        Consts.BACKENDBASEURL = backend.baseUrl();
        click(R.id.Earn_Hourly_Card);
        waitFor(() -> text(R.id.Bar_Energy_Text).equals("Energy: " + (BackendStandIn.START_ENERGY + BackendStandIn.GIFT_ENERGY)));
    }

    @Test
    public void friendsCodeIsTakenButNotAnEmptyOrOwnOne() {
        // a second user on this device, with user 1 as the friend
        controller.pause().stop().destroy();
        // Clearing the stored key makes the next launch register a new user, who gets ID 2.
        activity.getSharedPreferences(Consts.PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        activity = launch();
        User user = UserService.GetUser();
        assertEquals(2, user.ID);
        openTab(R.id.navigation_dashboard);
        // The code shown for sharing is the user's own ID.
        assertEquals("CODE: 2", text(R.id.Earn_Share_Code_Text));

        click(R.id.Earn_Enter_Ref_Code);
        // An empty answer is refused with a toast before any request is sent.
        answerDialog("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a code.", toastText());

        click(R.id.Earn_Enter_Ref_Code);
        // The user's own code comes back refused with a warning, and HasRef stays false.
        answerDialog("2", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "This code is not valid.".equals(toastText()));
        assertEquals(WARNING, toastColor());
        assertFalse(user.HasRef);

        click(R.id.Earn_Enter_Ref_Code);
        answerDialog("1", DialogInterface.BUTTON_POSITIVE);
        int energy = BackendStandIn.START_ENERGY + BackendStandIn.REF_ENERGY;
        waitFor(() -> text(R.id.Bar_Energy_Text).equals("Energy: " + energy));
        assertTrue(user.HasRef);
        assertEquals(energy, user.Scratches);
        // Also checks that the backend's account 1 holds the same energy value.
        assertEquals(energy, backend.account(1).energy);
    }

    @Test
    public void shareButtonSendsTheCode() {
        openTab(R.id.navigation_dashboard);
        click(R.id.Earn_Share_Ref_Code);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must contain the user's code, here "My Code is: 1 ".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My Code is: 1 "));
    }

    @Test
    public void offerwallButtonsOpenTheWallsForTheUser() {
        openTab(R.id.navigation_dashboard);
        click(R.id.Offerwall_Ayet);
        Intent ayet = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferwallActivity.class.getName(), ayet.getComponent().getClassName());
        // Builds the offerwall activity from the captured intent to read the URL its WebView
        // loaded.
        WebView ayetView = Robolectric.buildActivity(OfferwallActivity.class, ayet).setup().get().findViewById(R.id.WebViewOfferwall);
        assertTrue(shadowOf(ayetView).getLastLoadedUrl().endsWith("?external_identifier=1"));

        click(R.id.Offerwall_Kiwi);
        Intent kiwi = shadowOf(activity).getNextStartedActivity();
        assertEquals(Kiwi.class.getName(), kiwi.getComponent().getClassName());
        WebView kiwiView = Robolectric.buildActivity(Kiwi.class, kiwi).setup().get().findViewById(R.id.WebViewKiwi);
        // The Kiwi wall's URL ends with the user's ID, here "/1".
        assertTrue(shadowOf(kiwiView).getLastLoadedUrl().endsWith("/1"));
    }
}
