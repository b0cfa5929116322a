/*
 * Drives the deposit holdings screen against the stub backend. It logs in, builds the activity and
 * calls Backend.settle() before reading the screen. It then checks the summary value, the first
 * row, the detail intent a row click starts, and the empty hint after the spinner picks another
 * filter. The backend is started once for the class and stopped after it.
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
public class MyDepositMoneyActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listsTheHeldDepositsAndARowOpensItsDetail() {
        Backend.logIn();
        // Drops intents recorded earlier in the process, so getNextStartedActivity below returns
        // the one the row click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MyDepositMoneyActivity activity = Robolectric.buildActivity(MyDepositMoneyActivity.class).setup().get();
        Backend.settle();
        // No tab code: holding.
        assertEquals(1, activity.mInvestItemList.size());
        assertEquals("5,000.00", ((TextView) activity.findViewById(R.id.first_value)).getText().toString());
        // Position 0 of the sectioned adapter is the section header, so position 1 is the single
        // holding's row.
        View row = activity.mListView.getSectionedAdapter().getView(1, null, activity.mListView);
        assertEquals("定期宝-3月期", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("5,000.00", ((TextView) row.findViewById(R.id.third_value)).getText().toString());

        // ListView positions count its own header views first, so adding them and 1 lands on that
        // same first row.
        activity.mListView.performItemClick(null, activity.mListView.getHeaderViewsCount() + 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DepositMoneyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(50001L, next.getLongExtra("bid", 0));
        assertEquals("dqb", next.getStringExtra("bidType"));

        // Choosing the third entry reloads the list. The footer is the last item of the wrapped
        // adapter, not the sectioned one, and it carries the empty hint.
        activity.mAccountSpinner.setSelection(2);
        Backend.settle();
        assertTrue(activity.mInvestItemList.isEmpty());
        ListAdapter list = activity.mListView.getAdapter();
        View footer = list.getView(list.getCount() - 1, null, activity.mListView);
        assertEquals("暂无已结束的定存", ((TextView) footer.findViewById(R.id.text)).getText().toString());
    }
}
