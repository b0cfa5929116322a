/*
 * Covers the deposit early-quit screen and its trade-password check. quitWith builds the screen
 * from the extras the detail screen passes, enters a password, presses quit and lets the request
 * settle. A wrong password leaves the screen open with a toast; the right one finishes it with
 * RESULT_OK. After that the detail screen for the same deposit shows the quit as in progress and
 * no longer offers it. The two attempts must run in that order, since after the accepted quit the
 * deposit is already leaving.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepositMoneyQuitActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; the test logs in before either attempt.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Builds the quit screen from the same extras the detail screen sends, types the given
     * password and submits it.
     */
    private static DepositMoneyQuitActivity quitWith(String password) {
        Intent intent = new Intent().putExtra("bid", 50001L).putExtra("principal", "5,000.00")
                .putExtra("fee", "50.00").putExtra("interest", "8.90").putExtra("dqbQuitText", "提前退出收取手续费");
        DepositMoneyQuitActivity activity = Robolectric.buildActivity(DepositMoneyQuitActivity.class, intent).setup().get();
        // Principal is shown just as it was passed in, still formatted.
        assertEquals("5,000.00", ((TextView) activity.findViewById(R.id.principal_amount)).getText().toString());
        ((ClearableEditText) activity.findViewById(R.id.trade_password)).setText(password);
        activity.findViewById(R.id.quit).performClick();
        Backend.settle();
        return activity;
    }

    @Test
    public void theQuitNeedsTheRightTradePasswordAndThenShowsAsProcessing() {
        Backend.logIn();
        DepositMoneyQuitActivity refused = quitWith("135790");
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
        // A refused password keeps the screen open so the user can try again.
        assertFalse(refused.isFinishing());

        // Uses the trade password defined in XjgTransferActivityTest, so both tests stay on one
        // seeded value.
        DepositMoneyQuitActivity accepted = quitWith(XjgTransferActivityTest.TRADE_PASSWORD);
        assertTrue(accepted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());

        Intent intent = new Intent().putExtra("bid", 50001L).putExtra("bidType", "dqb");
        DepositMoneyDetailActivity detail = Robolectric.buildActivity(DepositMoneyDetailActivity.class, intent).setup().get();
        Backend.settle();
        Button quit = (Button) detail.findViewById(R.id.quit);
        // Reopened after the accepted quit, the detail screen reads "退出中" with a disabled button,
        // so the quit cannot be asked for twice.
        assertEquals("退出中", quit.getText().toString());
        assertFalse(quit.isEnabled());
    }
}
