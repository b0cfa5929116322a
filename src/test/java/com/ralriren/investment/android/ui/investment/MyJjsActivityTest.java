/*
 * Checks the exchange product list. With the all tab it shows one holding, and a row click opens
 * the shared investment detail with bidType jjs. Switching the spinner to its second entry empties
 * the list and shows that filter's hint in the footer.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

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
public class MyJjsActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listsTheExchangeProductsAndFiltersThemByState() {
        Backend.logIn();
        // Clears intents recorded before this point, so the row click's intent is the next one
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent().putExtra("tab_code", "all");
        MyJjsActivity activity = Robolectric.buildActivity(MyJjsActivity.class, intent).setup().get();
        Backend.settle();
        assertEquals("共1笔投资", ((TextView) activity.findViewById(R.id.count)).getText().toString());
        assertEquals("金交所-稳盈0号", activity.mInvestItemList.get(0).getTitle());
        int header = activity.mListView.getHeaderViewsCount();
        // Skips the ListView's header views plus one more entry, the same offset the other list
        // screens use to reach their first holding.
        activity.mListView.performItemClick(null, header + 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvestmentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jjs", next.getStringExtra("bidType"));

        activity.mAccountSpinner.setSelection(1);
        Backend.settle();
        assertTrue(activity.mInvestItemList.isEmpty());
        ListAdapter list = activity.mListView.getAdapter();
        // The footer is the wrapped adapter's last item and holds the empty hint for the selected
        // filter.
        View footer = list.getView(list.getCount() - 1, null, activity.mListView);
        assertEquals("暂无冻结中的项目", ((TextView) footer.findViewById(R.id.text)).getText().toString());
    }
}
