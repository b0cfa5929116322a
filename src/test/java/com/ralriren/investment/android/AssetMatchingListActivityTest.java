/*
 * Checks that the asset-matching list screen loads two rows from the backend and renders a row's
 * title and its detail entries. It also checks that tapping a row's protocol link starts
 * WebViewActivity with the agreement address in its "url" extra. The backend is started once
 * before the class and stopped after it, and the test logs in before building the activity.
 */
package com.ralriren.investment.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetMatchingListActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listsTheMatchedAssetsAndOpensTheirProtocol() {
        Backend.logIn();
        AssetMatchingListActivity a = Robolectric.buildActivity(AssetMatchingListActivity.class).setup().get();
        // The main looper is idled first so work posted during setup runs, and only then is
        // Backend.settle called before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        // The ListView sits inside a PullToRefreshListView, so its adapter is reached through
        // getRefreshableView.
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount());
        // Passing a null convertView builds the second row afresh, so its child views can be
        // inspected directly.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("个人经营借款-H02", ((TextView) row.findViewById(R.id.title)).getText().toString());
        ViewGroup body = (ViewGroup) row.findViewById(R.id.container);
        // The container holds one child view per detail entry, here two, and the first entry's
        // value carries thousands separators, two decimals and the unit suffix.
        assertEquals(2, body.getChildCount());
        assertEquals("7,000.00元", ((TextView) body.getChildAt(0).findViewById(R.id.value)).getText().toString());
        row.findViewById(R.id.protocol).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.lendco.example/agreement/h02", web.getStringExtra("url"));
    }
}
