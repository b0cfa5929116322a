/*
 * Robolectric tests of the transfer-out screen: the available amount it shows, a partial transfer
 * that lowers it, the quote for a single holding, and a refused trade password. transferOut drives
 * the whole exchange. It types an amount and presses transfer, then builds the password screen
 * from the intent that started. It fills the password there and hands that screen's own result
 * code and intent back to the transfer screen. After a wrong password, both the screen and the
 * available amount must stay as they were.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XjgTransferActivityTest {

    /** The seeded user's trade password. */
    static final String TRADE_PASSWORD = "246810";

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Opens the screen with no transId extra; oneHoldingIsQuotedWhole builds its own screen with
     * one instead.
     */
    private static XjgTransferActivity open() {
        XjgTransferActivity activity = Robolectric.buildActivity(XjgTransferActivity.class, new Intent()).setup().get();
        Backend.settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types amount, asks for the trade password and answers the password screen with password. */
    private static void transferOut(XjgTransferActivity activity, String amount, String password) {
        ((ClearableEditText) activity.findViewById(R.id.amount_et)).setText(amount);
        Backend.settle();
        // The backend is settled between typing and pressing, so the press acts on whatever the
        // typed amount caused.
        activity.findViewById(R.id.transfer_btn).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(XjgConfirmPasswordActivity.class.getName(), ask.getComponent().getClassName());
        XjgConfirmPasswordActivity dialog = Robolectric.buildActivity(XjgConfirmPasswordActivity.class, ask).setup().get();
        // The password screen must show the amount as ¥ followed by BusinessHelper's two-decimal
        // format of the parsed amount, so "99.97" is expected as ¥99.97.
        assertEquals("¥" + BusinessHelper.formatAmountDecimal_2(Double.parseDouble(amount)), text(dialog, R.id.amount_tv));
        ((ClearableEditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(dialog.isFinishing());
        // The two activities were built separately, so the dialog's result code and data are
        // passed back by hand. The settle that follows lets the transfer request complete before
        // the caller asserts.
        shadowOf(activity).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        Backend.settle();
    }

    @Test
    public void transferringOutPartOfTheHoldingPaysItBackAndLowersWhatIsLeft() {
        Backend.logIn();
        XjgTransferActivity activity = open();
        assertEquals("10,000.00元", text(activity, R.id.avail_amount_tv));

        // 10,000.00 − 99.97 = 9,900.03, which the screen must show when it is opened again.
        transferOut(activity, "99.97", TRADE_PASSWORD);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(XjgTransferAndCancelResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isTransfer", false));
        assertTrue(activity.isFinishing());

        XjgTransferActivity again = open();
        assertEquals("9,900.03元", text(again, R.id.avail_amount_tv));
        // Transfer-all fills the field with the available amount in plain form, with no separators
        // or unit: 9900.03.
        again.findViewById(R.id.transfer_all).performClick();
        assertEquals("9900.03", ((ClearableEditText) again.findViewById(R.id.amount_et)).getText().toString());
    }

    @Test
    public void oneHoldingIsQuotedWhole() {
        Backend.logIn();
        XjgTransferActivity activity = Robolectric.buildActivity(XjgTransferActivity.class,
                new Intent().putExtra("transId", 700001)).setup().get();
        Backend.settle();
        // Given a transId, the screen quotes that one holding, so its total must differ from the
        // zero text.
        assertNotEquals("0.00元", text(activity, R.id.total_amount_tv));
    }

    @Test
    public void aWrongTradePasswordIsRefused() {
        Backend.logIn();
        // Started activities left on the application by earlier tests are cleared, so the
        // assertNull below sees only this test's intents.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        XjgTransferActivity activity = open();
        String before = text(activity, R.id.avail_amount_tv);

        transferOut(activity, "100", "135790");
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // A freshly opened screen must show the same available amount as before the refused
        // attempt.
        assertEquals(before, text(open(), R.id.avail_amount_tv));
    }
}
