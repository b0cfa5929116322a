/*
 * Checks the held-product screen. It lists one holding in its earning state and shows an enabled
 * transfer-out button with the split line. A row click opens the holding's detail with its
 * transId, and the button starts the transfer screen.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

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
public class MyXjgActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listsTheHoldingsWithTheTransferButtonsAndOpensADetail() {
        Backend.logIn();
        // Clears previously recorded intents, so the two getNextStartedActivity calls return the
        // detail intent and then the transfer intent, in that order.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MyXjgActivity activity = Robolectric.buildActivity(MyXjgActivity.class).setup().get();
        Backend.settle();
        assertEquals(1, activity.mInvestItemList.size());
        assertEquals("收益中", activity.mInvestItemList.get(0).getStatusText());
        Button out = (Button) activity.findViewById(R.id.bottom_left_button);
        assertEquals("转出", out.getText().toString());
        assertTrue(out.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_split_line).getVisibility());

        // Skips the ListView's header views plus one more entry to reach the holding's row.
        activity.mListView.performItemClick(null, activity.mListView.getHeaderViewsCount() + 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(XjgInvestmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(700001, detail.getIntExtra("transId", 0));

        out.performClick();
        Intent transfer = shadowOf(activity).getNextStartedActivity();
        assertEquals(XjgTransferActivity.class.getName(), transfer.getComponent().getClassName());
        // getIntExtra also returns this 0 when no transId extra is set, so the button's intent is
        // not tied to the listed holding's id.
        assertEquals(0, transfer.getIntExtra("transId", 0));
    }
}
