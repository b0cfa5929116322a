/*
 * Robolectric test showing that a bid-log link, opened through the web-link entry activity, leads
 * to the bid history screen. For bid 20001 that screen must list two investments, newest first,
 * with masked investor names. The intent the entry activity started is taken from Backend and used
 * to build the history screen. The main looper is idled and the backend settled before the list is
 * read.
 */
package com.ralriren.investment.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.FromWebActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BidHistoryLogsActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theInvestmentsInASetAreListedNewestFirst() {
        Intent link = new Intent().setData(Uri.parse("https://m.lender.example/bidLogs?bidId=20001"));
        // Only setup is needed here; the entry activity is expected to start the history screen
        // for the bidId in the link.
        Robolectric.buildActivity(FromWebActivity.class, link).setup();
        BidHistoryLogsActivity logs = Robolectric.buildActivity(BidHistoryLogsActivity.class,
                Backend.nextStarted(BidHistoryLogsActivity.class)).setup().get();
        // The looper is idled before the backend is settled, so work posted during setup has run
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();

        ListView list = (ListView) logs.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Rows come straight from the adapter with null as the recycled view, so each one checked
        // is freshly built.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("z***6", text(newest, R.id.investor));
        assertEquals("1,200.00", text(newest, R.id.amount));
        // The test runs without logging in. The newest row must show investor_represent and hide
        // my_investment.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.investor_represent).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.my_investment).getVisibility());
        assertEquals("l***r", text(list.getAdapter().getView(1, null, list), R.id.investor));
    }
}
