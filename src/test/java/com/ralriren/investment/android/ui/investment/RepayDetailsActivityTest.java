/*
 * Checks the repayment plan screen for one holding, built from its bid and bidType. Each period is
 * listed with its index out of the total and its state, and the current period is marked with an
 * icon.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
public class RepayDetailsActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listsEveryPeriodOfThePlanAndMarksTheCurrentOne() {
        Backend.logIn();
        // The same holding id the investment list opens, passed with its type as the screen's
        // extras.
        Intent intent = new Intent().putExtra("bid", 10003L).putExtra("bidType", "p2p");
        RepayDetailsActivity activity = Robolectric.buildActivity(RepayDetailsActivity.class, intent).setup().get();
        Backend.settle();

        // Footer views are subtracted below, so only period rows are counted.
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Three monthly periods of a 3-month holding bought 40 days ago: the first is paid.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("第1/3期", ((TextView) first.findViewById(R.id.phase)).getText().toString());
        assertEquals("已回款", ((TextView) first.findViewById(R.id.state)).getText().toString());
        // The paid first period has no current icon, while the second period shows it.
        assertEquals(View.GONE, first.findViewById(R.id.current_icon).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, second.findViewById(R.id.current_icon).getVisibility());
    }
}
