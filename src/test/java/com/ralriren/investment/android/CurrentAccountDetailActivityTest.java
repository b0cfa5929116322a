/*
 * Checks that the current-account detail screen shows the 10,000.00 holding and its single record.
 * It also checks that its redeem and detail buttons start RedeemActivity and
 * AssetMatchingListActivity respectively. The test logs in first, and open() builds the screen and
 * waits for the backend before any view is read.
 */
package com.ralriren.investment.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentAccountDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static CurrentAccountDetailActivity open() {
        CurrentAccountDetailActivity a = Robolectric.buildActivity(CurrentAccountDetailActivity.class).setup().get();
        // Here the backend is settled before the main looper is idled, so callbacks posted back to
        // the main thread run before the caller reads any view.
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Reads a view's text by id, assuming it is a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndItsRecordsAndOpensRedeemAndAssets() {
        Backend.logIn();
        CurrentAccountDetailActivity a = open();
        assertEquals("10,000.00", text(a, R.id.first_value));
        assertEquals("共1条记录", text(a, R.id.count));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        // ListView positions count header views before adapter items, so the one record is
        // expected at position 1 rather than 0.
        CurrentAccountDetailActivity.CurrentAccountDetailItem row =
                (CurrentAccountDetailActivity.CurrentAccountDetailItem) list.getItemAtPosition(1);
        assertEquals("10,000.00", row.getAmount());
        assertEquals("转入", row.getStatusDesc());

        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent started by the detail button.
        a.findViewById(R.id.redeem).performClick();
        assertEquals(RedeemActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.detail).performClick();
        assertEquals(AssetMatchingListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
