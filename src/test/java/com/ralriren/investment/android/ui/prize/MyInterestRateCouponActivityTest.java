/*
 * Checks the interest-rate coupon list and its status filter. The signed-in test opens the
 * activity and reads the list's wrapped adapter from inside its HeaderViewListAdapter. It expects
 * one usable ticket whose amount starts with "+1", with no stamp and an enabled row. select then
 * moves the toolbar spinner to position 1. The same adapter then holds one used ticket that shows
 * its stamp and is disabled, and the refresh footer is hidden.
 */
package com.ralriren.investment.android.ui.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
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
public class MyInterestRateCouponActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * The spinner has no id here, so it is found by type among the toolbar's children, and every
     * Spinner found gets the position.
     */
    private static void select(MyInterestRateCouponActivity activity, int position) {
        Toolbar toolbar = activity.findViewById(R.id.id_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                ((Spinner) toolbar.getChildAt(i)).setSelection(position);
            }
        }
        // Idling the main looper delivers the selection to the spinner's listener. The backend is
        // settled afterwards so the reload it starts has finished before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
    }

    @Test
    public void listsUsableTicketsThenUsedOnesWithTheirStamp() {
        Backend.logIn();
        MyInterestRateCouponActivity activity =
                Robolectric.buildActivity(MyInterestRateCouponActivity.class).setup().get();
        Backend.settle();
        ListView list = activity.findViewById(R.id.list);
        // The wrapped adapter is read once and reused after the filter change, so the test expects
        // this same adapter object to be refilled.
        ListAdapter tickets = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        assertEquals(1, tickets.getCount());
        // A null convertView makes the adapter build a fresh row for each read.
        View row = tickets.getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.amount)).getText().toString().startsWith("+1"));
        assertEquals(View.GONE, row.findViewById(R.id.stamp).getVisibility());
        assertTrue(tickets.isEnabled(0));

        select(activity, 1);
        assertEquals(1, tickets.getCount());
        row = tickets.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.stamp).getVisibility());
        // A disabled row is how the used ticket differs from the usable one at the same position.
        assertFalse(tickets.isEnabled(0));
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_footer).getVisibility());
    }
}
