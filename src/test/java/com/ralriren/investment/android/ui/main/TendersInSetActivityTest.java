/*
 * Robolectric test that a web link to a set of bids, handled by FromWebActivity, leads to
 * TendersInSetActivity, which lists the sub-bids of that set. A row click opens the bid's detail
 * page in WebViewActivity, and the row's progress view opens SnatchActivity for the same bid. The
 * Backend is started once before all tests of the class and stopped after them, and the test logs
 * in and sets the risk status before the link is opened.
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
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.FromWebActivity;
import com.ralriren.investment.android.ui.invest.SnatchActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TendersInSetActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Turns a data index into an adapter position by adding the header count, because ListView
     * positions include headers; with one header, index 0 is position 1. Passing a null
     * convertView inflates a fresh row rather than returning the one on screen.
     */
    private static View row(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theSubBidsOfASetAreListedAndOpenTheirPages() {
        Backend.logIn();
        SpHelper.setRiskStatus(1);
        Intent link = new Intent().setData(Uri.parse("https://m.lender.example/bidsInSet?bidId=20001"));
        Robolectric.buildActivity(FromWebActivity.class, link).setup();
        // The activity is built from the intent that FromWebActivity actually started, taken from
        // Backend, so the test checks the link's routing as well as the list.
        TendersInSetActivity set = Robolectric.buildActivity(TendersInSetActivity.class,
                Backend.nextStarted(TendersInSetActivity.class)).setup().get();
        // Idling the main looper runs work posted during setup, and settle then lets the list's
        // requests complete before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();

        ListView list = (ListView) set.findViewById(R.id.list);
        // getCount includes header rows, so subtracting them leaves only the sub-bids: three.
        assertEquals(3, list.getCount() - list.getHeaderViewsCount());
        View first = row(list, 0);
        assertEquals("项目集子标-01-3", ((TextView) first.findViewById(R.id.purpose)).getText().toString());
        assertEquals("9.50%", ((TextView) first.findViewById(R.id.apr)).getText().toString());
        assertEquals("100,000.00", ((TextView) first.findViewById(R.id.loan_amounts)).getText().toString());

        // The header count is the position of the first data row, which matches the view in first.
        list.performItemClick(first, list.getHeaderViewsCount(), 0);
        assertEquals("https://m.lendco.example/1.1/bid/detail/20013",
                Backend.nextStarted(WebViewActivity.class).getStringExtra("url"));
        first.findViewById(R.id.progress).performClick();
        // The default of 0 makes a missing "bid" extra fail the comparison.
        assertEquals(20013L, Backend.nextStarted(SnatchActivity.class).getLongExtra("bid", 0L));
    }
}
