/*
 * Runs the repayment calendar screen: a row of month titles, a pager of month calendars and
 * per-month totals inside the list header, and a paged list of repayment items below it. A
 * pull-down refresh clears all cached state and loads the month titles. Landing on a pager page
 * sends MSG_MONTH_MODE through mHandler, and selectMonth then loads day summaries for a window of
 * months into mDayMap and the first page of that month's items. Tapping a calendar day posts
 * MSG_SHOW, which shows a popup and switches the list to that single day. mListDisplayControl
 * records which month or day the list is showing, and late item responses that no longer match it
 * are dropped.
 */
package com.ralriren.investment.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.calendar.DayItem;
import com.ralriren.investment.android.entity.calendar.DaySummary;
import com.ralriren.investment.android.entity.calendar.MonthSummary;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.investment.DepositMoneyDetailActivity;
import com.ralriren.investment.android.ui.investment.InvestmentDetailActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.SimpleCalendar;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.CalendarView;
import com.ralriren.investment.android.widget.MonthView;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.recycler.BaseRecyclerAdapter;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 待收回款日历页面
 */
public class CalendarActivity extends FragmentBaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Log tag, also returned by getTag.
     */
    private static final String TAG = CalendarActivity.class.getSimpleName();
    /**
     * PagerAdapter的缓存页面两侧的页面个数
     */
    private static final int CACHE_SIZE = 1;
    /**
     * 下次条请求需要获取的月份个数
     */
    private static final int INTERVAL_MONTH = 6;
    /**
     * PopupWindow消失消息
     */
    public static final int MSG_DISMISS = 0;
    /**
     * 显示PopupWindow消息
     */
    public static final int MSG_SHOW = 1;
    /**
     * 选中日期
     */
    public static final int MSG_SELECT_DAY = 2;
    /**
     * 取消选中日期
     */
    public static final int MSG_CANCEL_DAY = 3;
    /**
     * 选择月
     */
    public static final int MSG_MONTH_MODE = 4;
    /**
     * 选择天
     */
    public static final int MSG_DAY_MODE = 5;
    /**
     * 滚动翻页
     */
    public static final int MSG_SCROLL_VP = 6;
    /**
     * Resources
     */
    private Resources mResources;
    /**
     * 标题项宽度
     */
    private int mTitleWeight;
    /**
     * 月份日历翻页
     */
    private ViewPager mPager;
    /**
     * 当前年份
     */
    private TextView mYearTextView;
    /**
     * 日期弹出框
     */
    private PopupWindow mPopupWindow;
    /**
     * 箭头高度
     */
    private int mArrowHeight;
    /**
     * 箭头宽度
     */
    private int mArrowWidth;
    /**
     * 箭头
     */
    private View mArrowDown;
    /**
     * 滑动滚动布局管理器
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * 月份标题列表数据适配器
     */
    private MonthTitleAdapter mMonthTitleAdapter;
    /**
     * ViewPager数据适配器
     */
    private MainPagerAdapter mMainPagerAdapter;

    /**
     * 月份摘要列表
     */
    private List<MonthSummary> mMonthList = new ArrayList<>();

    /**
     * First and last month of the day-summary window that resetInitCal computes and
     * fetchDayInMonthData requests; refreshAll sets both back to null.
     */
    private SimpleCalendar mBegin;
    private SimpleCalendar mEnd;

    /**
     * Fragment数据  key = 'yyyy-MM' value = List<DaySummary>
     */
    private Map<String, List<DaySummary>> mDayMap = new HashMap<>();
    /**
     * 今天
     */
    private Calendar mTodayCal = Calendar.getInstance(Locale.getDefault());
    /**
     * 列表数据显示模式  月模式: 'yyyy-MM'  日模式: 'yyyy-MM-dd'
     */
    private String mListDisplayControl = AppHelper.getSdf("yyyy-MM").format(mTodayCal.getTime());
    /**
     * 装载用户回款数据的列表组件
     */
    private ListView mListView;
    /**
     * 列表数据适配器
     */
    private DayAdapter mDayAdapter;
    /**
     * 摘要信息所在布局
     */
    private TextView mTotalAmountTextView;
    /**
     * 列表标题所在布局
     */
    private TextView mListTitleTextView;

    /**
     * Created while the activity is constructed, so it is bound to the main thread. The pager, the
     * title list, the popup timer and anything that calls getHandler all go through it, so these
     * UI events run one after another.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_VP:
                    // A negative page index is ignored.
                    if (msg.arg1 >= 0) {
                        mPager.setCurrentItem(msg.arg1);
                    }
                    break;
                case MSG_DISMISS:
                    // Skips the dismiss once the activity is finishing.
                    if (!isFinishing()) {
                        mPopupWindow.dismiss();
                    }
                    break;
                case MSG_SHOW:
                    // The clicked cell's summary is looked up in the cached month data and is null
                    // when that month is not loaded or the day has no repayment. After the popup
                    // is shown, MSG_DAY_MODE is queued with the same point, so the list switches
                    // to that day.
                    CalendarView.Point p = (CalendarView.Point) msg.obj;
                    p.daySummary = getCalendarDayViewData(p.cal);
                    showPopupWindow(p);
                    sendMessage(obtainMessage(MSG_DAY_MODE, p));
                    break;
                case MSG_SELECT_DAY:
                    SimpleCalendar cal = (SimpleCalendar) msg.obj;
                    selectDay(cal);
                    break;
                case MSG_CANCEL_DAY:
                    // Tells the month views to clear their selected day; senders post this before
                    // MSG_MONTH_MODE.
                    Intent intent = new Intent("com.ralriren.investment.android.cancel_selected");
                    sendBroadcast(intent);
                    break;
                case MSG_DAY_MODE:
                    CalendarView.Point p1 = (CalendarView.Point) msg.obj;
                    // Day mode is set before the request so that fetchInvestmentData's staleness
                    // check accepts the response, and the page counter restarts at the first page.
                    setDayMode(p1.cal);
                    resetNextPageNo();
                    fetchOneDayData(p1.cal.toDate(), 1);
                    break;
                case MSG_MONTH_MODE:
                    // arg1 carries the pager position of the month to select.
                    selectMonth(msg.arg1);
                    break;
            }
        }
    };

    /**
     * 请求列表数据使用的第一个日期，格式 yyyy-MM-dd
     */
    private String mCurrentRequestFirstDay;
    /**
     * 请求列表数据使用的最后一个日期，格式 yyyy-MM-dd
     */
    private String mCurrentRequestLastDay;
    /**
     * 列表中显示的回款项目
     */
    private List<DayItem.Item> mItemList = new ArrayList<>();
    /**
     * 列表下一次请求的页码，默认是1
     */
    private int mNextPageNo = 1;
    /**
     * 请求item的页数
     */
    private int mPageCount;

    /**
     * 列表请求的起始页码
     */
    private static final int PAGE_START = 1;

    /**
     * 获取页面日历中当前天的相关数据
     */
    private DaySummary getCalendarDayViewData(SimpleCalendar day) {
        // Days are matched as exact text, so day 5 becomes "5" and only matches a summary whose
        // getDayInMonth is exactly "5".
        String dayOfMonth = String.valueOf(day.getDay());
        String monthKey = day.toMonth();
        // Null means the month has not been loaded. The method then returns null, and the popup
        // shows the no-repayment text.
        List<DaySummary> monthData = mDayMap.get(monthKey);
        if (monthData != null) {
            for (DaySummary summary : monthData) {
                if (dayOfMonth.equals(summary.getDayInMonth())) {
                    return summary;
                }
            }
        }
        return null;
    }

    /**
     * 左边列表当前为月显示模式
     */
    private void setMonthMode(SimpleCalendar cal) {
        // A "yyyy-MM" value here makes fetchInvestmentData accept only responses for a multi-day
        // range in this month.
        mListDisplayControl = cal.toMonth();
    }

    /**
     * 左边列表当前为日显示模式
     */
    private void setDayMode(SimpleCalendar cal) {
        // A "yyyy-MM-dd" value here makes fetchInvestmentData accept only a single-day response
        // for exactly this date.
        mListDisplayControl = cal.toDate();
    }

    /**
     * Exposes the handler so other components can post the MSG_ constants above.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 初始化popupWindow
     */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup window, not a view tree, hosts the content.
        View content = inflater.inflate(R.layout.popup_window_calendar, null, false);
        mArrowDown = content.findViewById(R.id.arrow_down);
        mPopupWindow = new PopupWindow(content);
        // A non-focusable popup leaves touches and focus with the activity underneath it.
        mPopupWindow.setFocusable(false);
        // The arrow size is read once here and later used to centre the arrow and to size the
        // popup height.
        mArrowWidth = mResources.getDimensionPixelOffset(R.dimen.dimen_7_dip);
        mArrowHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
    }

    /**
     * 在point所指的日期上方显示popupWindow，2秒后自动消失
     */
    private void showPopupWindow(CalendarView.Point point) {
        // Sets the text and the size first, because the width and height read below come from it.
        setDataAndSize(point);
        // Cancels any pending auto-dismiss and hides the previous popup. Without this, an old
        // 2-second timer could close the new popup early.
        mHandler.removeMessages(MSG_DISMISS);
        mPopupWindow.dismiss();
        Log.d(TAG, "location x: " + point.x + " \ty: " + (-point.y));
        int width = mPopupWindow.getWidth();
        int height = mPopupWindow.getHeight();
        // The popup's x offset centres it over the tapped cell, clamped to the screen edges.
        int popupOffset = calculatePopupWindowOffset(width, point.x, point.x + point.width);
        // The arrow's left margin puts it under the cell centre, relative to the popup's left
        // edge. Example: x=200, cell width 100, popupOffset 180, arrow width 14 gives
        // 200+50-180-7=63.
        int arrowOffset = point.x + (point.width / 2) - popupOffset - (mArrowWidth / 2);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mArrowDown.getLayoutParams();
        lp.setMargins(arrowOffset, 0, 0, 0);
        mArrowDown.setLayoutParams(lp);
        // showAsDropDown anchors below the pager. The negative y offset lifts the popup by
        // point.y, its own height and the pager's bottom padding, so it sits above the tapped
        // cell.
        mPopupWindow.showAsDropDown(mPager, popupOffset, -point.y - height - mPager.getPaddingBottom());
        Message m = mHandler.obtainMessage(MSG_DISMISS, point);
        // The popup closes itself after 2000 ms unless another show or a page scroll cancels this
        // message first.
        mHandler.sendMessageDelayed(m, 2000);
    }

    /**
     * 计算弹出框的偏移量，使其尽量位于坐标点中心
     */
    private int calculatePopupWindowOffset(int size, int anchorStart, int anchorEnd) {
        // Works from the midpoint m=(start+end)/2. If size exceeds start+end, the popup would
        // stick out to the left, so it is pinned at 0. If m+size/2 reaches the screen width, it is
        // right-aligned at screenWidth-size. Otherwise it is centred at m-size/2. Example: screen
        // 1080, size 140, anchor 1000..1060 gives m=1030 and 1100>=1080, so the offset is 940.
        return size > (anchorStart + anchorEnd) ? 0 : (anchorStart + anchorEnd) / 2 + size / 2 >= GeneralInfoHelper.getScreenWidth() ? GeneralInfoHelper.getScreenWidth() - size : (anchorStart + anchorEnd) / 2 - size / 2;
    }

    /**
     * 设置popupWindow的数据，通过数据设置popupWindow尺寸
     */
    private void setDataAndSize(CalendarView.Point point) {
        View view = mPopupWindow.getContentView();
        TextView valueTextView = (TextView) view.findViewById(R.id.value);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        String title;
        String value = "";
        // These pixel sizes serve both as the text sizes for measuring and as the line heights in
        // the popup height.
        int titleHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_10_dip);
        int valueHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_14_dip);
        int height;
        // Without a summary only the title line shows, so the height is the title, two 6dip
        // paddings and the arrow.
        if (point.daySummary == null) {
            title = "当日无回款";
            valueTextView.setVisibility(View.GONE);
            titleTextView.setText(title);
            height = titleHeight + (mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip) * 2) + mArrowHeight;
        } else {
            title = "待收回款";
            value = point.daySummary.getAmountText() + "元";
            valueTextView.setVisibility(View.VISIBLE);
            valueTextView.setText(value);
            titleTextView.setText(title);
            height = valueHeight + titleHeight + (mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip) * 2) + mArrowHeight;
        }
        // The popup is not laid out yet, so the text is measured with a Paint. The width is the
        // wider of the two strings plus a 9dip margin on each side; an empty value measures 0, so
        // the title sets the width.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(titleHeight);
        float titleWidth = paint.measureText(title);
        paint.setTextSize(valueHeight);
        float valueWidth = paint.measureText(value);
        float max = Math.max(titleWidth, valueWidth) + (mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip) * 2);
        mPopupWindow.setWidth(Math.round(max));
        mPopupWindow.setHeight(height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager, the total and the list title sit in a header inflated into the ListView, so
        // the calendar scrolls together with the items.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        mTitleWeight = mResources.getDimensionPixelOffset(R.dimen.dimen_52_dip);
        mYearTextView = (TextView) findViewById(R.id.year);
        String yearStr = mTodayCal.get(Calendar.YEAR) + "年";
        mYearTextView.setText(yearStr);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.month_title_list);
        mListView = (ListView) findViewById(R.id.list);

        View header = inflater.inflate(R.layout.header_calendar, mListView, false);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mMonthTitleAdapter = new MonthTitleAdapter(mMonthList);
        recyclerView.setAdapter(mMonthTitleAdapter);
        // Tapping another month only moves the pager, and onPageSelected does the rest. Tapping
        // the current month sends cancel and month mode directly, which returns the list from day
        // mode to the whole month.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position != mPager.getCurrentItem()) {
                    mPager.setCurrentItem(position);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCEL_DAY));
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_MONTH_MODE, position, 0));
                }
            }
        }));
        FragmentManager fragmentManager = getSupportFragmentManager();
        mMainPagerAdapter = new MainPagerAdapter(fragmentManager);
        // The pager lives in the list header, not in the activity layout.
        mPager = (ViewPager) header.findViewById(R.id.pager);
        mPager.setAdapter(mMainPagerAdapter);
        mPager.setOffscreenPageLimit(CACHE_SIZE);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any page scroll hides the popup and cancels its pending dismiss.
                mHandler.removeMessages(MSG_DISMISS);
                mPopupWindow.dismiss();
            }

            @Override
            public void onPageSelected(int position) {
                // Clears the day selection before the newly selected month is loaded.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCEL_DAY));
                mHandler.sendMessage(mHandler.obtainMessage(MSG_MONTH_MODE, position, 0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Passes true only when the pager is idle, so a horizontal swipe is not taken as a
                // pull-to-refresh.
                enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        // Must run after mResources is set, because it reads dimensions, and before any pager
        // callback can dismiss the popup.
        initPopupWindow();
        mTotalAmountTextView = (TextView) header.findViewById(R.id.total_amount);
        mListTitleTextView = (TextView) header.findViewById(R.id.list_title);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(header);
        mDayAdapter = new DayAdapter();
        mListView.setAdapter(mDayAdapter);
        mListView.setOnItemClickListener(this);
        UiHelper.showRatingAppDialog(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("待收回款日历");
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so that it runs after layout. It shows the spinner and starts the first full
        // load.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending popup dismiss and any queued UI messages so none of them runs after
        // destroy. The popup is closed so its window does not outlive the activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // 下拉刷新全部数据，上拉加载列表下一页
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refreshAll();
        } else {
            // Loading more reuses the range of the last list request together with the next page
            // number.
            fetchInvestmentData(mCurrentRequestFirstDay, mCurrentRequestLastDay, mNextPageNo);
        }
    }

    /**
     * 请求有效的月份标题数据
     */
    private void fetchMonthTitleData() {
        String url = "https://app.lender.example/app/bid/all_month_repay";
        RequestHelper.getRequest(url, new TypeReference<HttpResult<List<MonthSummary>>>() {

        }, new SimpleCallback<HttpResult<List<MonthSummary>>>() {

            @Override
            public void onResponseSuccessful(HttpResult<List<MonthSummary>> response) {
                // The spinner is stopped for both success and error codes.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.getErrorCode() == 0) {
                    List<MonthSummary> data = response.getData();
                    // With no months returned, a zero-amount placeholder for the current month is
                    // added so the pager still has one page.
                    if (data.isEmpty()) { // 如果当前没有待收回款 则给个提示 且默认显示当前月
                        MonthSummary monthSummary = new MonthSummary();
                        initEmptyMonthSummary(monthSummary);
                        data.add(monthSummary);
                        Toast.makeText(CalendarActivity.this, "您暂无待收回款", Toast.LENGTH_LONG).show();
                    }
                    mMonthTitleAdapter.refresh(data);
                    // Since getItemPosition returns POSITION_NONE, this rebuilds every page from
                    // the new month list.
                    mMainPagerAdapter.notifyDataSetChanged();
                    // setCurrentItem(0) calls onPageSelected only when the pager is on another
                    // page, so month mode is requested directly when it is already on page 0.
                    if (mPager.getCurrentItem() == 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_MONTH_MODE, 0, 0));
                    }
                    // Moving from another page fires onPageSelected, which covers month mode in
                    // that case.
                    mPager.setCurrentItem(0);
                } else {
                    toastErrorMessage();
                    // The error layout's click goes to onClick, which retries through refreshAll.
                    UiHelper.showLoadErrorLayout(CalendarActivity.this, true, CalendarActivity.this);
                }
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
                UiHelper.showLoadErrorLayout(CalendarActivity.this, true, CalendarActivity.this);
            }
        }).enqueue();
    }

    /**
     * 以base为基准计算需要请求的月份范围：向后最多3个月、向前若干个月，遇到已加载的月份为止
     * @param base 当前月的第一天
     */
    private void resetInitCal(SimpleCalendar base) {
        // Example with month M as base and nothing loaded: end becomes M+3, and since min=3-5=-2,
        // begin becomes M-2, giving six months M-2..M+3. If M+2 is loaded, end stops at M+1; with
        // min=-4 and M-3 loaded, begin becomes M-2. The window never reaches into a loaded month.
        int max = INTERVAL_MONTH / 2;
        boolean find = false;
        int i = 0;
        for (; i <= max; i++) {
            SimpleCalendar end = base.clone();
            SimpleCalendar.addMonth(end, i);
            List<DaySummary> list = mDayMap.get(end.toMonth());
            if (list != null) {
                find = true;
                // Steps back one month from the loaded one. The break skips the loop's i++, so i
                // stays at that month.
                i -= 1;
                break;
            }
        }
        if (!find) {
            i = max;
        }
        SimpleCalendar end = base.clone();
        SimpleCalendar.addMonth(end, i);
        mEnd = end;

        find = false;
        // Makes the window at most INTERVAL_MONTH months long in total, counted back from the
        // chosen end.
        int min = i - (INTERVAL_MONTH - 1);
        for (i = -1; i >= min; i--) {
            SimpleCalendar begin = base.clone();
            SimpleCalendar.addMonth(begin, i);
            List<DaySummary> list = mDayMap.get(begin.toMonth());
            if (list != null) {
                find = true;
                // Steps forward one month from the loaded one, so begin is the month just after
                // it.
                i += 1;
                break;
            }
        }
        if (!find) {
            i = min;
        }
        SimpleCalendar begin = base.clone();
        SimpleCalendar.addMonth(begin, i);
        mBegin = begin;

        Log.d(TAG, "begin: " + mBegin.toMonth());
        Log.d(TAG, "end: " + mEnd.toMonth());
    }

    /**
     * 为请求范围内尚无数据的每个月份放入空列表
     */
    private void initMonthDataMap(SimpleCalendar beginDate, SimpleCalendar endDate) {
        // Walks year by year and limits the months only in the first and last year. Example: begin
        // Y-11 and end (Y+1)-02 gives keys Y-11, Y-12, (Y+1)-01 and (Y+1)-02. Existing lists are
        // kept. An empty list marks a month as loaded, so selectMonth does not request it again.
        int beginYear = beginDate.getYear();
        int endYear = endDate.getYear();
        int beginMonth = beginDate.getMonth();
        int endMonth = endDate.getMonth();
        for (int i = beginYear; i <= endYear; i++) {
            int minMonth = 1;
            int maxMonth = 12;
            if (i == endYear) {
                maxMonth = endMonth;
            }
            if (i == beginYear) {
                minMonth = beginMonth;
            }
            for (int j = minMonth; j <= maxMonth; j++) {
                // Builds zero-padded "yyyy-MM" keys, matching the keys that toMonth produces
                // elsewhere.
                String index = i + "-" + (j >= 10 ? String.valueOf(j) : "0" + j);
                List<DaySummary> dayList = mDayMap.get(index);
                if (dayList == null) {
                    mDayMap.put(index, new ArrayList<DaySummary>());
                }
            }
        }
    }

    /**
     * 实现月份内日期数据的请求
     */
    private void fetchDayInMonthData(final SimpleCalendar beginDate, final SimpleCalendar endDate) {
        final SimpleBlockedDialogFragment dialog = SimpleBlockedDialogFragment.newInstance();
        // When finishing, neither the blocking dialog nor the request is started.
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            dialog.updateMessage(getString(R.string.loading));
            ft.add(dialog, "block_dialog");
            // Allowing state loss lets the dialog be added even after state has been saved.
            ft.commitAllowingStateLoss();
            String url = "https://app.lender.example/app/bid/all_day_repay";
            RequestHelper.getRequest(url, new TypeReference<HttpResult<List<DaySummary>>>() {

            }, new SimpleCallback<HttpResult<List<DaySummary>>>() {

                @Override
                public void onResponseSuccessful(HttpResult<List<DaySummary>> response) {
                    dialog.dismissAllowingStateLoss();
                    if (response.getErrorCode() == 0) {
                        // The window's months are created only on success. After a failure they
                        // stay null, so the next selection of such a month requests them again.
                        initMonthDataMap(beginDate, endDate);
                        List<DaySummary> daySummaryList = response.getData();
                        for (int i = 0, size = daySummaryList.size(); i < size; i++) {
                            DaySummary daySummary = daySummaryList.get(i);
                            String month = daySummary.getDay().toMonth();
                            List<DaySummary> dayList = mDayMap.get(month);
                            // Relies on every returned day falling inside the requested window,
                            // whose lists were just created above.
                            dayList.add(daySummary);
                        }
                        // Lets the month views redraw with the newly cached summaries.
                        sendBroadcast(new Intent("com.ralriren.investment.android.refresh_cal_data"));
                    } else {
                        toastErrorMessage();
                    }
                }

                @Override
                public void onServerError() {
                    dialog.dismissAllowingStateLoss();
                }
            }).addParameter("beginDate", beginDate.toMonth()).addParameter("endDate", endDate.toMonth()).enqueue();
        }
    }

    /**
     * Returns null for a month not yet requested and an empty list for a loaded month with no
     * repayments.
     */
    List<DaySummary> getMonthData(String month) {
        return mDayMap.get(month);
    }

    /**
     * 获取当前月份的总月回款
     *
     * @param date 月份
     */
    private String getTotalMonthAmount(SimpleCalendar date) {
        // Scans linearly for the same month. When none matches, it returns "", and the title then
        // shows no amount.
        for (MonthSummary monthSummary : mMonthList) {
            SimpleCalendar c = monthSummary.getFirst();
            if (SimpleCalendar.isSameMonth(c, date)) {
                return monthSummary.getAmountText();
            }
        }
        return "";
    }

    /**
     * 按月份更新列表标题
     *
     * @param position current adapter position
     */
    private void updateListTitle(int position) {
        MonthSummary monthSummary = mMonthList.get(position);
        SimpleCalendar c = monthSummary.getFirst();
        String total = getTotalMonthAmount(c);
        updateListTitle("当月待收回款" + total + "元", "当月待收回款项目");
    }

    private void updateListTitle(String amount, String title) {
        mTotalAmountTextView.setText(amount);
        mListTitleTextView.setText(title);
    }

    /**
     * 分页请求指定日期范围内的回款项目
     */
    private void fetchInvestmentData(final String firstDay, final String lastDay, final int pageNo) {
        // Keeps the range so that a later pull-up can request its next page.
        setListRequestParams(firstDay, lastDay, pageNo);
        if (pageNo == 1) {
            // A first page allows pulling up again until the response shows it was the last page.
            mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        }
        Map<String, String> params = new HashMap<>();
        params.put("beginDate", firstDay);
        params.put("endDate", lastDay);
        params.put("pageno", String.valueOf(pageNo));

        RequestHelper.getRequest("https://app.lender.example/app/bid/repay_item", new TypeReference<HttpResult<DayItem>>() {

        }, new SimpleCallback<HttpResult<DayItem>>() {

            @Override
            public void onResponseSuccessful(HttpResult<DayItem> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.getErrorCode() == 0) {
                    DayItem dayItem = response.getData();
                    // Drops responses that no longer fit what the list shows. Example: the user
                    // picks month M, then taps day D before the month reply arrives. The control
                    // now has three parts, and the month range (first!=last) returns here without
                    // touching the list.
                    String[] dates = mListDisplayControl.split("-");
                    if (dates.length == 3) { // 天模式
                        if (!firstDay.equals(lastDay) || !firstDay.equals(mListDisplayControl)) {
                            return;
                        }
                    } else if (dates.length == 2) { // 月模式
                        if (firstDay.equals(lastDay)) {
                            return;
                        }
                        // Compares the year and month of the request's first day with the month
                        // being shown.
                        String[] firstDayDates = firstDay.split("-");
                        for (int i = 0; i < dates.length; i++) {
                            if (!dates[i].equals(firstDayDates[i])) {
                                return;
                            }
                        }
                    }
                    mPageCount = dayItem.getPagecount();
                    // On the last page only pull-down stays enabled.
                    if (pageNo >= mPageCount) { // 已是最后一页，不再上拉加载
                        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                    }
                    if (pageNo == 1) {
                        // Page 1 replaces the list; later pages append to it.
                        mItemList.clear();
                    }
                    List<DayItem.Item> resultList = dayItem.getItem();
                    if (!resultList.isEmpty()) { // There is definitely data
                        // The page counter advances only when items arrived. Because callers reset
                        // it to 1 before page 1, the next load-more asks for page 2.
                        mNextPageNo++;
                        mItemList.addAll(dayItem.getItem());
                    }
                } else {
                    // On an error code the list is emptied and paging restarts from page 1.
                    mItemList = new ArrayList<>();
                    mNextPageNo = 1;
                    toastErrorMessage();
                }
                mDayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).addParameters(params).enqueue();
    }

    private void fetchOneDayData(String day, int pageNo) {
        // A single day is requested as a range whose first and last day are equal, which the
        // day-mode check expects.
        fetchInvestmentData(day, day, pageNo);
    }

    /**
     * 如果后台没有合适数据，则默认显示当月的数据
     */
    private void initEmptyMonthSummary(MonthSummary monthSummary) {
        monthSummary.setAmount(0L);
        // Calendar.MONTH is zero-based, so 1 is added to produce the "yyyy-MM" form that the pager
        // adapter parses.
        monthSummary.setMonthStr(mTodayCal.get(Calendar.YEAR) + "-" + SimpleCalendar.formatNumber(mTodayCal.get(Calendar.MONTH) + 1));
    }

    /**
     * 选中指定position月份,其他页面全部unselected
     *
     * @param position current position
     */
    private void selectMonth(int position) {
        // unselected other month title
        for (MonthSummary summary : mMonthList) {
            // Exactly one title is marked selected, and bindData colours it.
            summary.setIsSelected(false);
        }
        // selected current month title
        MonthSummary monthSummary = mMonthList.get(position);
        monthSummary.setIsSelected(true);
        int year = monthSummary.getFirst().getYear();
        mYearTextView.setText(year + "年");
        mMonthTitleAdapter.notifyDataSetChanged();

        // If the title is off screen to the left, it is scrolled to the left edge. If it is past
        // the right edge, the list scrolls by the overshoot. Example: first=0, last=4, position=6
        // scrolls to 2.
        int first = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

        if (position < first) {
            mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
        } else if (position > last) {
            mLinearLayoutManager.scrollToPositionWithOffset(position - last + first, 0);
        }
        updateListTitle(position);
        SimpleCalendar simpleCalendar = monthSummary.getFirst().clone();
        // The month length is taken before the day is moved, then the first and last day of the
        // month are cloned out.
        int daysInMonth = SimpleCalendar.getMonthDays(simpleCalendar.getYear(), simpleCalendar.getMonth());
        simpleCalendar.setDay(1);
        SimpleCalendar firstDay = simpleCalendar.clone();
        simpleCalendar.setDay(daysInMonth);
        SimpleCalendar lastDay = simpleCalendar.clone();
        String key = firstDay.toMonth();
        // Null means the month has never been requested. An empty list means it is loaded with no
        // repayments and is not requested again.
        if (mDayMap.get(key) == null) { // 请求数据
            resetInitCal(firstDay);
            fetchDayInMonthData(mBegin, mEnd);
        }
        String firstDayString = firstDay.toDate();
        String lastDayString = lastDay.toDate();
        String total = getTotalMonthAmount(monthSummary.getFirst());
        updateListTitle("当月待收回款" + total + "元", "当月待收回款项目");
        // Month mode is set before the request so its response passes the staleness check.
        setMonthMode(firstDay);
        resetNextPageNo();
        fetchInvestmentData(firstDayString, lastDayString, PAGE_START);
    }

    private void setListRequestParams(String firstDay, String lastDay, int pageNo) {
        mCurrentRequestFirstDay = firstDay;
        mCurrentRequestLastDay = lastDay;
    }

    private void selectDay(SimpleCalendar day) {
        // selected current calendar day, and send broadcast to other monthView
        Intent selectedIntent = new Intent("com.ralriren.investment.android.refresh_selected");
        selectedIntent.putExtra("day", day);
        sendBroadcast(selectedIntent);
        MonthView.setSelectedDay(day);
        String key = day.toMonth();
        List<DaySummary> daySummaryList = mDayMap.get(key);
        // A loaded month without this day and an unloaded month both show a zero amount.
        if (daySummaryList != null) {
            for (DaySummary daySummary : daySummaryList) {
                if (daySummary.getDayInMonth().equals(String.valueOf(day.getDay()))) {
                    updateListTitle("当日待收回款" + daySummary.getAmountText() + "元",
                            "当日待收回款项目");
                    return;
                }
            }
            updateListTitle("当日待收回款0.00元", "当日无待收回款项目");
        } else {
            updateListTitle("当日待收回款0.00元", "当日无待收回款项目");
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private void resetNextPageNo() {
        this.mNextPageNo = PAGE_START;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because of the header view, the adapter here wraps DayAdapter. Header taps return a null
        // item and are ignored.
        DayItem.Item item = (DayItem.Item) parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        // Product type 0 opens the investment detail and 1 opens the deposit detail. Other types
        // do nothing.
        if (item.getProductType() == 0) {
            gotoDetail(item.getBidId(), item.getRequestType());
        } else if (item.getProductType() == 1) {
            gotoDepositMoneyDetail(item.getBidId(), item.getRequestType());
        }
    }

    private void gotoDetail(long bidId, String bidType) {
        Intent intent = new Intent(this, InvestmentDetailActivity.class);
        intent.putExtra("bid", bidId);
        intent.putExtra("bidType", bidType);
        startActivity(intent);
    }

    private void gotoDepositMoneyDetail(long bidId, String bidType) {
        Intent intent = new Intent(this, DepositMoneyDetailActivity.class);
        intent.putExtra("bid", bidId);
        intent.putExtra("bidType", bidType);
        startActivity(intent);
    }

    /**
     * 重置所有请求数据
     */
    private void refreshAll() {
        // Replaces the collections instead of clearing them. DayAdapter reads the field on each
        // call, and a new mDayMap makes every month count as unloaded.
        mNextPageNo = 1;                             // ListView请求下一页使用的pageNo，默认第一页，pageNum：1
        mPageCount = 0;                              // ListView请求数据总页数
        mCurrentRequestFirstDay = null;
        mCurrentRequestLastDay = null;
        mBegin = null;
        mEnd = null;
        mItemList = new ArrayList<>();               // ListView数据请求结果
        mDayMap = new HashMap<>();                   // MonthView数据请求结果
        // Titles are cleared before the pager is notified, so all pages are dropped until the
        // month titles arrive again.
        mMonthTitleAdapter.clear();
        mMainPagerAdapter.notifyDataSetChanged();      // 刷新ViewPager
        mDayAdapter.notifyDataSetChanged();          // 刷新ListView
        fetchMonthTitleData();                       // 请求月份标题数据
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView titleTextView;
        private TextView dateTextView;
        private TextView statusTextView;
        private TextView amountTextView;
        private TextView descTextView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries the full load and hides the error layout.
            case R.id.load_error_layout:
                refreshAll();
                UiHelper.showLoadErrorLayout(this, false, this);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the mItemList field on every call, so it sees the list even after it is replaced.
     */
    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Inflates and tags a holder only for new rows; recycled rows reuse theirs.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_calendar_day, mListView, false);
                ViewHolder holder = new ViewHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.date);
                holder.statusTextView = (TextView) convertView.findViewById(R.id.status);
                holder.amountTextView = (TextView) convertView.findViewById(R.id.amount);
                holder.descTextView = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            DayItem.Item item = mItemList.get(i);
            holder.titleTextView.setText(item.getTitle());
            holder.dateTextView.setText(item.getDate());
            holder.statusTextView.setText(item.getAmountStatus());
            holder.amountTextView.setText(item.getAmount());
            holder.descTextView.setText(item.getAmountDesc());
            return convertView;
        }
    }

    /**
     * 月份标题显示数据适配器
     */
    private class MonthTitleAdapter extends BaseRecyclerAdapter<MonthSummary> {

        public MonthTitleAdapter(List<MonthSummary> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.view_calendar_month_title;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, int itemType) {
            // Binds from mMonthList by position, the same list handed to the constructor.
            MonthSummary monthSummary = mMonthList.get(position);
            TextView monthTitleView = (TextView) holder.itemView;
            monthTitleView.setText(monthSummary.getMonthTitle());
            if (monthSummary.isSelected()) {
                monthTitleView.setTextColor(mResources.getColor(R.color.main_blue));
            } else {
                monthTitleView.setTextColor(mResources.getColor(R.color.second_text));
            }
        }
    }

    /**
     * ViewPager的数据适配器
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when no fragment is stored under getItemId for the position.
         */
        @Override
        public Fragment getItem(int position) {
            MonthSummary monthSummary = mMonthList.get(position);
            String[] data = monthSummary.getMonthStr().split("-");
            // Parses monthStr as 'yyyy-MM' into the first day of that month. FragmentPagerAdapter
            // calls getItem only when no fragment is stored for the item id, which is keyed by
            // month and position, so an existing page is kept only for the same month.
            SimpleCalendar date = new SimpleCalendar(Integer.parseInt(data[0]), Integer.parseInt(data[1]), 1);
            return CalendarFragment.newInstance(position, date);
        }

        @Override
        public long getItemId(int position) {
            // The month string's hash fills the high 32 bits and the position the low 32 bits. A
            // non-negative position never sets the high bits through sign extension, so the same
            // month at the same position maps to the same stored fragment.
            return ((long) mMonthList.get(position).getMonthStr().hashCode() << 32) | position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that every page is gone on each notifyDataSetChanged, so pages are
            // rebuilt from the current month list.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // One page per month title.
            return mMonthList.size();
        }
    }
}
