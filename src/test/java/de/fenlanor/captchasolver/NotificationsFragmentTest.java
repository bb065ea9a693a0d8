/*
 * Tests the payout tab, which starts with 123456 coins both locally and on the backend. PayPal
 * first asks for a valid mail, then refuses a missing amount or one above the coins and pays out
 * an amount within them. A failed payout request keeps the coins, and Amazon and Paytm only show
 * the coming-soon dialog.
 */
package de.fenlanor.captchasolver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import de.fenlanor.captchasolver.ui.Consts;
import de.fenlanor.captchasolver.ui.User;

import org.junit.Before;
import org.junit.Test;

public class NotificationsFragmentTest extends AppTest {
    private User user;

    @Before
    public void giveCoins() {
        user = UserService.GetUser();
        // Both copies are set before the tab opens, so the tab reads the new count and the backend
        // agrees with it.
        user.Diamonds = backend.account(user.ID).coins = 123456;
        openTab(R.id.navigation_notifications);
    }

    private String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tabShowsCoinsAndMoney() {
        assertEquals("123456", text(R.id.Label_Coins_Edit));
        // The test fixes that 123456 coins show as "1.23" in money.
        assertEquals("1.23", text(R.id.Label_Money_Edit));
    }

    @Test
    public void payPalAsksForAValidMailThenPaysOutWithinTheCoins() {
        SharedPreferences preferences = activity.getSharedPreferences(Consts.PREFERENCES, Context.MODE_PRIVATE);
        click(R.id.Payout_PayPal_Button);
        answerDialog("no mail", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a valid mail address.", toastText());
        // A refused mail stores nothing.
        assertEquals("", preferences.getString(Consts.PAYPALMAIL, ""));

        click(R.id.Payout_PayPal_Button);
        answerDialog("me@mail.example", DialogInterface.BUTTON_POSITIVE);
        assertEquals("me@mail.example", preferences.getString(Consts.PAYPALMAIL, ""));
        // After saving, the withdraw dialog opens at once with the saved mail and current coins.
        assertEquals("Mail: me@mail.example\nCoins: 123456", dialogMessage());

        // Answers the withdraw dialog that opened itself; an empty amount is refused with a toast.
        answerDialog("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter the number of coins.", toastText());

        click(R.id.Payout_PayPal_Button);
        answerDialog("200000", DialogInterface.BUTTON_POSITIVE);
        // 200000 is more than the 123456 coins held, so the payout is refused and the coins stay.
        waitFor(() -> "You don't have enough coins.".equals(toastText()));
        assertEquals(WARNING, toastColor());
        assertEquals(123456, user.Diamonds);

        click(R.id.Payout_PayPal_Button);
        answerDialog("100000", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Your payout of 100000 coins is on its way.".equals(toastText()));
        assertEquals(GOOD, toastColor());
        // 123456 - 100000 = 23456 coins remain, both on the device and on the backend.
        assertEquals(23456, user.Diamonds);
        assertEquals(23456, backend.account(user.ID).coins);
    }

    @Test
    public void failedPayoutWarnsAndKeepsTheCoins() {
        // With a mail already saved, the button leads straight to the withdraw dialog.
        activity.getSharedPreferences(Consts.PREFERENCES, Context.MODE_PRIVATE).edit().putString(Consts.PAYPALMAIL, "me@mail.example").commit();
        Consts.BACKENDBASEURL = backend.baseUrl() + "gone/";
        click(R.id.Payout_PayPal_Button);
        answerDialog("100000", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "The request failed. Please try it again.".equals(toastText()));
        assertEquals(WARNING, toastColor());
        // The coins are unchanged after the failed payout.
        assertEquals(123456, user.Diamonds);
    }

    @Test
    public void amazonAndPaytmAreComingSoon() {
        click(R.id.Payout_Amazon_Button);
        assertEquals("This payout way is coming soon.", dialogMessage());
        // The first dialog is closed before the second button is tried.
        latestDialog().dismiss();

        click(R.id.Payout_Paytm_Button);
        assertEquals("This payout way is coming soon.", dialogMessage());
    }
}
