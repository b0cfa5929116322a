/*
 * Checks the held-deposit detail screen's early-quit button for deposit 50001. Opening the screen
 * loads the holding; the quit button reads "申请退出" and is enabled. Clicking it goes straight to
 * DepositMoneyQuitActivity, carrying the bid, principal and fee as extras. The second test taps
 * quit twice in a row and expects that screen started only once. Started-activity records are
 * cleared first so intents left by earlier tests are not read as this one's.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DepositMoneyDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; each test logs in itself.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aHeldDepositOffersTheEarlyQuitWithItsFigures() {
        Backend.logIn();
        // getNextStartedActivity takes from a queue, so entries left over from earlier work are
        // cleared before the checks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent().putExtra("bid", 50001L).putExtra("bidType", "dqb");
        DepositMoneyDetailActivity activity = Robolectric.buildActivity(DepositMoneyDetailActivity.class, intent).setup().get();
        Backend.settle();
        // The title comes from the loaded holding, not from the extras.
        assertEquals("定期宝-3月期", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Button quit = (Button) activity.findViewById(R.id.quit);
        assertEquals("申请退出", quit.getText().toString());
        assertTrue(quit.isEnabled());

        // The seeded user has a trade password, so isCancel leads straight to the quit screen.
        quit.performClick();
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DepositMoneyQuitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(50001L, next.getLongExtra("bid", 0));
        // Principal and fee reach the quit screen as ready-formatted strings: 5,000.00 and 50.00.
        assertEquals("5,000.00", next.getStringExtra("principal"));
        assertEquals("50.00", next.getStringExtra("fee"));
    }

    @Test
    public void aQuickSecondTapOnQuitOpensTheQuitScreenOnce() {
        Backend.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent().putExtra("bid", 50001L).putExtra("bidType", "dqb");
        DepositMoneyDetailActivity activity = Robolectric.buildActivity(DepositMoneyDetailActivity.class, intent).setup().get();
        Backend.settle();
        Button quit = (Button) activity.findViewById(R.id.quit);
        quit.performClick();
        // Both taps land before Backend.settle, so the screen must already hold back the second
        // one before any reply arrives.
        quit.performClick();
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DepositMoneyQuitActivity.class.getName(), next.getComponent().getClassName());
        // A second started activity would show up here; null proves the quit screen opened once.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
