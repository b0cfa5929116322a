/*
 * Tests the invest tab of MainActivity. openInvestTab and shown are package-visible so that
 * CurrentFragmentTest can reuse them. One test checks a category's bid list, its re-sorting by
 * rate, and that a row and its progress view open the detail page and SnatchActivity. The other
 * picks a project tab with one bid and no banner and loads past its end.
 */
package com.ralriren.investment.android.ui.main.financing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.invest.SnatchActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FinancingFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The main screen on its invest tab, for the seeded user (agreements accepted, risk assessed). */
    static FinancingFragment openInvestTab() {
        Backend.logIn();
        SpHelper.authenticateProtocol();
        SpHelper.authenticateHxbProtocol();
        SpHelper.setRiskStatus(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Backend.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FinancingFragment) {
                return (FinancingFragment) f;
            }
        }
        throw new AssertionError("no invest tab");
    }

    static Fragment shown(FinancingFragment financing) {
        // The child fragment in R.id.container is the page that the selected financing tab shows.
        return financing.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(ListView list, int row) {
        // The header count is added because ListView adapter positions include headers.
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theBidsOfACategoryAreListedInTheOrderPicked() {
        FinancingFragment financing = openInvestTab();
        View root = financing.getView();
        // Three financing tabs, and four project views in the third-level row, the first of which
        // reads "全部".
        assertEquals(3, ((TabLayout) root.findViewById(R.id.financing_tabs)).getTabCount());
        LinearLayout projects = (LinearLayout) root.findViewById(R.id.third_level);
        assertEquals(4, projects.getChildCount());
        assertEquals("全部", ((TextView) projects.getChildAt(0)).getText().toString());

        CommonFinancingFragment bids = (CommonFinancingFragment) shown(financing);
        ListView list = (ListView) bids.getView().findViewById(R.id.list);
        // Seven bids remain once headers are left out of the count.
        assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, bids.getView().findViewById(R.id.banner_pager).getVisibility());
        assertEquals("转让-个人经营贷-B007", title(list, 0));

        // Picking the rate order reloads the list, and a different bid becomes first.
        bids.getView().findViewById(R.id.main_apr_ordered_layout).performClick();
        Backend.settle();
        assertEquals("小微企业贷-A004", title(list, 0));

        // The view argument is null and the position is that of the first data row, which is
        // enough to open its detail page.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = Backend.nextStarted(WebViewActivity.class);
        assertEquals("https://m.lendco.example/1.1/bid/detail/10004", detail.getStringExtra("url"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.progress).performClick();
        Intent snatch = Backend.nextStarted(SnatchActivity.class);
        assertEquals(10004L, snatch.getLongExtra("bid", 0L));
        // Besides the bid id, SnatchActivity gets an "accountType" extra of 1.
        assertEquals(1, snatch.getIntExtra("accountType", 0));
    }

    @Test
    public void aProjectTabShowsItsBidsAndTheEndOfTheList() {
        FinancingFragment financing = openInvestTab();
        LinearLayout projects = (LinearLayout) financing.getView().findViewById(R.id.third_level);
        // Child 3 is the last of the four project views.
        projects.getChildAt(3).performClick();
        Backend.settle();
        CommonFinancingFragment bids = (CommonFinancingFragment) shown(financing);
        ListView list = (ListView) bids.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("转让-个人经营贷-B007", title(list, 0));
        // this project has no banner URL
        assertEquals(View.GONE, bids.getView().findViewById(R.id.banner_pager).getVisibility());

        // onRefresh is called directly with BOTTOM to load more; with one bid there is nothing
        // further, and a footer appears.
        bids.onRefresh(SwipeRefreshLayoutDirection.BOTTOM);
        Backend.settle();
        assertEquals(1, list.getFooterViewsCount());
        // The chosen project view stays selected after the refresh.
        assertTrue(projects.getChildAt(3).isSelected());
    }
}
