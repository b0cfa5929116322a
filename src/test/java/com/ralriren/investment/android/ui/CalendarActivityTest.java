/*
 * Checks a logged-in user's repayment calendar: a ViewPager of months, a matching strip of month
 * titles, and a list of repayment rows below them. Tests move between months by position, tap a
 * day in a MonthView with synthetic touch events, click list rows and pull to refresh.
 * Backend.settle is called after each step that loads data. The seeded deposit's due day is worked
 * out from today's date, so the expectations hold whenever the tests run.
 */
package com.ralriren.investment.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.calendar.DaySummary;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.investment.DepositMoneyDetailActivity;
import com.ralriren.investment.android.ui.investment.InvestmentDetailActivity;
import com.ralriren.investment.android.utils.SimpleCalendar;
import com.ralriren.investment.android.widget.CalendarView;
import com.ralriren.investment.android.widget.MonthView;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The seeded fixed deposit (50001, 5,000.00 yuan at 6.5 % for 3 months, lent 10 days ago) pays back on this day. */
    private static SimpleCalendar depositDueDay() {
        // Works in GMT+8: go back ten days, then forward three months. Calendar.MONTH counts from
        // 0, so 1 is added to get the month number that SimpleCalendar takes.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.DAY_OF_MONTH, -10);
        c.add(Calendar.MONTH, 3);
        return new SimpleCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows below the calendar: "title date status amount". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts after the header views, because getCount includes them and only data rows are
        // collected.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.title) + " " + text(row, R.id.date) + " " + text(row, R.id.status) + " " + text(row, R.id.amount));
        }
        return out;
    }

    /** The month title at position i of the strip, "MM月". */
    @SuppressWarnings("unchecked")
    private static String title(RecyclerView titles, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = titles.getAdapter();
        // A new holder is created and bound on each call, so titles can be read even for positions
        // the strip has not laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(titles, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return ((TextView) holder.itemView).getText().toString();
    }

    private static int page(RecyclerView titles, String title) {
        for (int i = 0; i < titles.getAdapter().getItemCount(); i++) {
            if (title.equals(title(titles, i))) {
                return i;
            }
        }
        // When no title matches, this fails the test instead of returning an index, so the missing
        // month is reported by name.
        throw new AssertionError("no month " + title);
    }

    private static MonthView monthView(CalendarActivity calendar, SimpleCalendar month) {
        for (Fragment f : calendar.getSupportFragmentManager().getFragments()) {
            // Fragments whose view has not been created yet are skipped; the first page whose
            // month matches the argument is returned.
            if (f instanceof CalendarFragment && f.getView() != null) {
                MonthView view = f.getView().findViewById(R.id.month_view);
                if (SimpleCalendar.isSameMonth(view.getShowDate(), month)) {
                    return view;
                }
            }
        }
        throw new AssertionError("no page for " + month.toMonth());
    }

    private static void touch(MonthView view, SimpleCalendar day) {
        CalendarView.Point p = view.getDayCoordinate(day);
        // x is the horizontal centre of the cell. For y, p.y is subtracted from the view's height
        // and half a cell height is added.
        float x = p.x + p.width / 2f;
        float y = view.getHeight() - p.y + p.height / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap. The looper is idled and
        // the backend settled so the day's rows are loaded before the caller asserts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
    }

    @Test
    public void monthsAndDaysShowTheRepaymentsAndRowsOpenTheInvestment() {
        Backend.logIn();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Backend.settle();
        ListView list = calendar.findViewById(R.id.list);
        ViewPager pager = calendar.findViewById(R.id.pager);
        RecyclerView titles = calendar.findViewById(R.id.month_title_list);
        assertTrue(pager.getAdapter().getCount() > 0);
        assertEquals(pager.getAdapter().getCount(), titles.getAdapter().getItemCount());
        assertTrue(text(calendar.findViewById(R.id.title_layout), R.id.total_amount).startsWith("当月待收回款"));
        // Titles read MM月; removing 月 leaves the month digits that every row's yyyy-MM-dd date
        // must contain.
        String month = title(titles, 0).replace("月", "");
        assertTrue(rows(list).size() > 0);
        for (String row : rows(list)) {
            assertTrue(row + " in " + month, row.matches(".* \\d{4}-" + month + "-\\d\\d .*"));
        }

        shadowOf(calendar).clearNextStartedActivities();
        // Position 1 is the first row below the header. The header at position 0 opens nothing, as
        // the next test checks.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(calendar).getNextStartedActivity();
        assertEquals(InvestmentDetailActivity.class.getName(), detail.getComponent().getClassName());

        SimpleCalendar due = depositDueDay();
        // substring(5) drops the first five characters of toMonth so that the rest matches the
        // strip's title for the due month.
        pager.setCurrentItem(page(titles, due.toMonth().substring(5) + "月"));
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        // 5,000.00 at 6.5 % for 3 months earns 5000 × 0.065 × 3 / 12 = 81.25, so the row shows
        // 5,081.25.
        assertTrue(rows(list).toString(), rows(list).contains("定期宝-3月期 " + due.toDate() + " 待回款 5,081.25"));

        // Tapping the due day narrows the view to that day: the header total becomes the day's
        // amount and only the deposit row remains. That row opens the deposit detail with its bid
        // id and bid type.
        touch(monthView(calendar, due), due);
        assertEquals("当日待收回款5,081.25元", text(calendar.findViewById(R.id.title_layout), R.id.total_amount));
        assertEquals("[定期宝-3月期 " + due.toDate() + " 待回款 5,081.25]", rows(list).toString());
        shadowOf(calendar).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        detail = shadowOf(calendar).getNextStartedActivity();
        assertEquals(DepositMoneyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(50001L, detail.getLongExtra("bid", 0));
        assertEquals("dqb", detail.getStringExtra("bidType"));
    }

    @Test
    public void aTapOnTheHeaderOpensNothing() {
        Backend.logIn();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Backend.settle();
        ListView list = calendar.findViewById(R.id.list);
        shadowOf(calendar).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(null, shadowOf(calendar).getNextStartedActivity());
    }

    @Test
    public void aPullDownOnALaterMonthLoadsEachRepaymentDayOnce() {
        Backend.logIn();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Backend.settle();
        ViewPager pager = calendar.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        // A refresh from the top is expected to bring the pager back to its first month. The due
        // month's data must then list each day only once, and it must be non-empty so that an
        // empty list cannot pass the check.
        calendar.onRefresh(SwipeRefreshLayoutDirection.TOP);
        Backend.settle();
        assertEquals(0, pager.getCurrentItem());
        List<DaySummary> days = calendar.getMonthData(depositDueDay().toMonth());
        Set<String> distinct = new HashSet<>();
        for (DaySummary day : days) {
            distinct.add(day.getDay().toDate());
        }
        assertTrue(days.size() > 0);
        assertEquals(distinct.size(), days.size());
    }
}
