/*
 * Checks that the account screen builds five chart pages with the expected titles and non-zero
 * cumulative and yield values. It also checks that the first feature-grid entry is the asset
 * overview and that clicking it starts MyMoneyActivity. The main looper is idled on both sides of
 * Backend.settle so both requests and their results are processed.
 */
package com.ralriren.investment.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.ralriren.investment.android.entity.MyAccountConfig;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;

import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void showsTheChartsAndTheFeatureRows() {
        Backend.logIn();
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Only pages attached as pager children are inspected below. The set comparison therefore
        // also requires all five pages to be attached, not just reported by the adapter.
        assertEquals(5, pager.getAdapter().getCount());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            String title = ((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString();
            titles.add(title);
            if (title.equals("累计收益") || title.equals("年化收益率")) {
                // the last 30 days' earnings; the yield of a day that earned the XJG holding's profit
                assertNotEquals("0.00", ((TextView) pager.getChildAt(i).findViewById(R.id.right_bottom_value)).getText().toString());
            }
        }
        // Set equality ignores the order in which the pager holds its children, but still fails on
        // a missing or extra title.
        assertEquals(new HashSet<>(Arrays.asList("当前资产", "待收本息", "累计收益", "年化收益率", "收益率对比")), titles);
        GridView grid = (GridView) a.findViewById(R.id.feature_layout);
        // The grid adapter's items are MyAccountConfig.MyAccountItem objects, and the first one
        // must be the asset-overview entry.
        MyAccountConfig.MyAccountItem first = (MyAccountConfig.MyAccountItem) grid.getAdapter().getItem(0);
        assertEquals("资产总览", first.getTitle());
        // Clicking position 0 goes through the grid's item-click listener, which must start
        // MyMoneyActivity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(MyMoneyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
