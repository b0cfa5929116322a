/*
 * Checks the detail screen of held p2p bid 10003: once loaded it shows the holding's title, fills
 * the detail rows and enables the transfer button. Each button then starts its follow-up screen,
 * whose intent is taken from the Robolectric shadow. Since each getNextStartedActivity call
 * removes the intent it returns, the repayment plan is checked before the transfer.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class InvestmentDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; the test logs in before opening the screen.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void showsTheHoldingAndOpensItsRepaymentPlanAndTransfer() {
        Backend.logIn();
        Intent intent = new Intent().putExtra("bid", 10003L).putExtra("bidType", "p2p");
        InvestmentDetailActivity activity = Robolectric.buildActivity(InvestmentDetailActivity.class, intent).setup().get();
        Backend.settle();

        assertEquals("个人消费贷-A003", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The exact number of detail rows is not fixed, only that at least five are filled from
        // the reply.
        assertTrue(((ViewGroup) activity.findViewById(R.id.detail_content_layout)).getChildCount() >= 5);
        Button transfer = (Button) activity.findViewById(R.id.transfer);
        assertTrue(transfer.isEnabled());

        activity.findViewById(R.id.full_repay_details).performClick();
        Intent repay = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepayDetailsActivity.class.getName(), repay.getComponent().getClassName());
        // The repayment plan screen gets only the bid id, read back here as 10003.
        assertEquals(10003L, repay.getLongExtra("bid", 0));

        transfer.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("个人消费贷-A003", next.getStringExtra("title"));
        // The transfer screen gets the title and bid type, so it does not have to load the holding
        // again.
        assertEquals("p2p", next.getStringExtra("bidType"));
    }
}
