/*
 * Checks the investment list screen: how it groups holdings into date sections, maps ListView
 * positions to sections and rows, filters through the spinner, and which detail it opens on a
 * click. Each test logs in and clears recorded intents first, then opens the activity with an
 * optional tab_code extra and settles. Two tests instead feed a fixed JSON page through showPage.
 * showPage decodes the page with fastjson and pushes it through the screen's own parse and refresh
 * path, so the section order and positions are known exactly.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.JSON;
import com.ralriren.investment.android.entity.MyInvestListEntity;
import com.ralriren.investment.android.net.HttpResult;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.SectionedBaseAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MyInvestmentActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void logIn() {
        Backend.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * With a null tabCode the activity's getStringExtra("tab_code") sees null, the same as having
     * no extra at all.
     */
    private static MyInvestmentActivity open(String tabCode) {
        Intent intent = new Intent().putExtra("tab_code", tabCode);
        MyInvestmentActivity activity = Robolectric.buildActivity(MyInvestmentActivity.class, intent).setup().get();
        // Callers read lists and views from the returned activity right away, so settle runs here
        // before returning.
        Backend.settle();
        return activity;
    }

    @Test
    public void allTabGroupsTheInvestmentsByDateAndARowOpensItsDetail() {
        MyInvestmentActivity activity = open("all");
        SectionedBaseAdapter adapter = activity.mListView.getSectionedAdapter();
        // Three holdings, each in its own section, so the count and the section count agree.
        assertEquals("共3笔投资", ((TextView) activity.findViewById(R.id.count)).getText().toString());
        assertEquals(3, adapter.getSectionCount());
        // The one still in bidding (status 0) sorts first, then the newest.
        assertEquals("个人消费贷-A001", activity.mDateEntityMap.get(activity.mDateEntitySectionIndex.get(0)).get(0).getTitle());
        assertEquals("个人消费贷-A003", activity.mDateEntityMap.get(activity.mDateEntitySectionIndex.get(1)).get(0).getTitle());

        int header = activity.mListView.getHeaderViewsCount();
        // getSectionHeaderPosition(1) is the header's index inside the sectioned adapter. Adding 1
        // steps to its first row, and adding the header count shifts past the ListView's own
        // headers, so the click lands on the first holding of the second section, whose id is
        // 10003.
        activity.mListView.performItemClick(null, header + adapter.getSectionHeaderPosition(1) + 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvestmentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10003L, next.getLongExtra("bid", 0));
        assertEquals("p2p", next.getStringExtra("bidType"));
    }

    @Test
    public void theSpinnerFiltersTheListAndAnEmptyFilterShowsItsHint() {
        MyInvestmentActivity activity = open(null);
        // No tab code: recovering, the two repaying holdings.
        assertEquals(2, activity.mInvestItemList.size());
        ((Spinner) activity.mAccountSpinner).setSelection(3);
        Backend.settle();
        assertTrue(activity.mInvestItemList.isEmpty());
        // The fourth spinner entry leaves no rows, so the last adapter item is the footer holding
        // that filter's hint.
        ListAdapter list = activity.mListView.getAdapter();
        View footer = list.getView(list.getCount() - 1, null, activity.mListView);
        assertEquals("暂无已结清的项目", ((TextView) footer.findViewById(R.id.text)).getText().toString());
    }

    /** A page as 1.1/myinvest/newlist sends it: three dates, one holding still bidding (status 0). */
    private static final String PAGE = "{\"errorCode\":0,\"data\":{\"pageNo\":1,\"size\":4,\"isHasNext\":false,"
            + "\"top\":[{\"key\":\"待收本金(元)\",\"value\":\"3,000.00\",\"type\":\"hasTip\",\"keyTip\":\"未回款本金\"}],"
            + "\"list\":{\"2017-03-01\":[" + row(1, "A", 1) + "," + row(2, "B", 0) + "],"
            + "\"2017-03-05\":[" + row(3, "C", 2) + "],\"2017-02-20\":[" + row(4, "D", 1) + "]}}}";

    /**
     * Builds one list entry with two items. The first item's valueFeature feeds the
     * add_interest_rate text, and the second item's key feeds the second_title text asserted
     * below.
     */
    private static String row(int bidId, String title, int status) {
        return "{\"bidId\":" + bidId + ",\"title\":\"" + title + "\",\"status\":" + status + ",\"requestType\":\"p2p\","
                + "\"items\":[{\"key\":\"约定年化利率\",\"value\":\"8.50\",\"valueFeature\":\"+0.5%\"},"
                + "{\"key\":\"期限\",\"value\":\"3\",\"valueUnit\":\"个月\"}]}";
    }

    /** Hands PAGE to the screen as its newlist callback does. */
    private static MyInvestmentActivity showPage() throws Exception {
        // Opening with the all tab first builds the real list and adapter. The stub backend's rows
        // are then dropped, so only PAGE's four remain.
        MyInvestmentActivity activity = open("all");
        HttpResult<MyInvestListEntity> page = JSON.parseObject(PAGE, new TypeReference<HttpResult<MyInvestListEntity>>() {});
        activity.mInvestItemList.clear();
        // mTotal and mTopList are set before parsing, in the order the newlist callback uses. Size
        // 4 becomes the count text, and the one top entry fills the summary.
        activity.mTotal = page.getData().getSize();
        activity.mTopList = page.getData().getTop();
        // Looked up by reflection with setAccessible, so the screen's own parser sorts and groups
        // PAGE's date-keyed list object rather than a copy of its logic.
        Method parse = MyInvestmentActivity.class.getDeclaredMethod("parseListData", com.alibaba.fastjson.JSONObject.class);
        parse.setAccessible(true);
        parse.invoke(activity, page.getData().getList());
        // Redraws the count, summary and sectioned adapter from the fields just filled.
        activity.refreshListView();
        return activity;
    }

    @Test
    public void aParsedPageIsSortedGroupedByDateAndSummed() throws Exception {
        MyInvestmentActivity activity = showPage();
        // Still bidding first, then the others newest first; a date seen again joins its section.
        assertEquals("2017-03-01", activity.mDateEntitySectionIndex.get(0));
        assertEquals("B", activity.mDateEntityMap.get("2017-03-01").get(0).getTitle());
        assertEquals("A", activity.mDateEntityMap.get("2017-03-01").get(1).getTitle());
        assertEquals("2017-03-05", activity.mDateEntitySectionIndex.get(1));
        assertEquals("2017-02-20", activity.mDateEntitySectionIndex.get(2));
        // Each entity keeps the date key it was filed under, which is its section's key.
        assertEquals("2017-03-01", activity.mDateEntityMap.get("2017-03-01").get(1).getDateString());

        // Matches the size of 4 put into mTotal.
        assertEquals("共4笔投资", ((TextView) activity.findViewById(R.id.count)).getText().toString());
        assertEquals("3,000.00", ((TextView) activity.findViewById(R.id.first_value)).getText().toString());
        // With a single top entry, the second summary line stays hidden. That entry's keyTip makes
        // first_tip visible.
        assertEquals(View.GONE, activity.findViewById(R.id.top_second_line_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_tip).getVisibility());

        SectionedBaseAdapter adapter = activity.mListView.getSectionedAdapter();
        // Position 2 is A, the second row of the first section. Its second label is the second
        // item's key with a colon appended, and its added rate is the first item's valueFeature.
        View a = adapter.getView(2, null, activity.mListView);
        assertEquals("A", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("期限：", ((TextView) a.findViewById(R.id.second_title)).getText().toString());
        assertEquals("+0.5%", ((TextView) a.findViewById(R.id.add_interest_rate)).getText().toString());
        // The divider shows only before another row of the same section.
        assertEquals(View.VISIBLE, adapter.getView(1, null, activity.mListView).findViewById(R.id.bottom_line).getVisibility());
        // A is last in its section because C sits under the next header, so A's divider is hidden.
        // B at position 1 is followed by A, so B's divider shows.
        assertEquals(View.GONE, a.findViewById(R.id.bottom_line).getVisibility());
    }

    @Test
    public void listPositionsMapToSectionsAndRowsInsideThePinnedList() throws Exception {
        MyInvestmentActivity activity = showPage();
        SectionedBaseAdapter adapter = activity.mListView.getSectionedAdapter();
        // [header 03-01, B, A, header 03-05, C, header 02-20, D]
        assertEquals(7, adapter.getCount());
        // Each header position sums the earlier sections' headers and rows: section 1 comes after
        // 1 + 2 entries, and section 2 after 3 + 1 + 1.
        assertEquals(3, adapter.getSectionHeaderPosition(1));
        assertEquals(5, adapter.getSectionHeaderPosition(2));
        assertTrue(adapter.isSectionHeader(3));
        assertFalse(adapter.isSectionHeader(4));
        // Position 4 is C, in section 1. Position 2 is A, at index 1 of section 0. Position 7 is
        // past the last index, 6, so no section is found and -1 comes back.
        assertEquals(1, adapter.getSectionForPosition(4));
        assertEquals(1, adapter.getPositionInSectionForPosition(2));
        assertEquals(-1, adapter.getSectionForPosition(7));
        assertEquals("2017-03-05", ((TextView) adapter.getView(3, null, activity.mListView).findViewById(R.id.date)).getText().toString());

        int header = activity.mListView.getHeaderViewsCount();
        // Clicks go through the same mapping: header + 2 is A (bid 1) and header + 6 is D (bid 4).
        // Header + 3 is a section header and starts nothing, so the next started intent is null.
        activity.mListView.performItemClick(null, header + 2, 0);
        assertEquals(1L, shadowOf(activity).getNextStartedActivity().getLongExtra("bid", 0));
        activity.mListView.performItemClick(null, header + 6, 0);
        assertEquals(4L, shadowOf(activity).getNextStartedActivity().getLongExtra("bid", 0));
        activity.mListView.performItemClick(null, header + 3, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
