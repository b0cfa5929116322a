/*
 * Shows a calendar of pending repayments: a horizontal strip of month titles, a ViewPager with one
 * CalendarFragment per month, and a paged ListView of repayment items under a header that holds
 * the pager and the totals. A top pull, which also runs once after creation, clears all state and
 * fetches the month list. Selecting a page or title then runs selectMonth, which loads per-day
 * totals for a window of up to six months into mDayMap and fetches the first page of that month's
 * items. Day taps arrive as messages on mHandler; they show a popup with the day's total and
 * switch the list to that single day. mListDisplayControl records whether the list shows a month
 * or a day, and item responses that no longer match it are dropped, so a late reply for an earlier
 * selection cannot overwrite the list.
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.DayItem;
import com.ralriren.investment.android.utils.SimpleCalendar;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.CalendarView;
import com.ralriren.investment.android.widget.MonthView;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own refresh listener for pulls from the top or the bottom, as the item click
 * listener of the list, and as the click listener of the load-error layout.
 */
public class CalendarActivity extends FragmentBaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = CalendarActivity.class.getSimpleName();

    private Resources mResources;
    private RecyclerView mRecyclerView;
    private ViewPager mPager;
    private ListView mListView;
    private TextView mYearTextView;
    private TextView mTotalAmountTextView;
    private TextView mListTitleTextView;
    private DayAdapter mDayAdapter;
    private MainPagerAdapter mMainPagerAdapter;
    private MonthTitleAdapter mMonthTitleAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Month summaries from the server, one per month title and per pager page, so an index in this
     * list is also a pager position. The list is replaced rather than cleared on refresh and on
     * fetch, so the adapters read the field on each call instead of keeping their own reference.
     */
    private List<MonthSummary> mMonthList = new ArrayList<MonthSummary>();
    /**
     * Per-day totals keyed by month, written as year, a dash and a two-digit month. A present
     * list, even an empty one, means the month lay inside a range that was already requested. An
     * absent key means it still needs fetching; selectMonth and resetInitCal depend on this
     * distinction.
     */
    private Map<String, List<DaySummary>> mDayMap = new HashMap<String, List<DaySummary>>();

    private PopupWindow mPopupWindow;
    /**
     * Arrow size in pixels. The width is used to centre the arrow under the popup, and the height
     * is added to the popup height.
     */
    private int mArrowWidth;
    private int mArrowHeight;
    /**
     * Fixed pixel width given to each month title cell.
     */
    private int mTitleWeight;
    private View mArrowDown;
    private View mTitleLayout;
    /**
     * Read once at creation. It gives the initial year text, the initial month display mode, and
     * the month of the placeholder summary used when the server returns no months.
     */
    private Calendar mTodayCal = Calendar.getInstance(Locale.getDefault());
    /**
     * Month range last computed by resetInitCal and sent with the day-totals request; refreshAll
     * sets both ends back to null.
     */
    private SimpleCalendar mBegin;
    private SimpleCalendar mEnd;
    /**
     * Page count reported by the latest accepted item response; once the requested page reaches
     * it, only the top pull stays enabled.
     */
    private int mPageCount;
    /**
     * Date range of the latest item request, reused by a bottom pull to fetch the next page of the
     * same range.
     */
    private String mCurrentRequestFirstDay;
    private String mCurrentRequestLastDay;
    /** 到单日视图状态时, 为yyyy-MM-dd ; 否则为 yyyy-MM **/
    private String mListDisplayControl = AppHelper.getSdf("yyyy-MM").format(mTodayCal.getTime());

    /**
     * Keeps one pager page alive on each side of the current one.
     */
    private static final int CACHE_SIZE = 1;
    /**
     * Width in months of the day-totals window that resetInitCal builds around a selected month.
     */
    private static final int INTERVAL_MONTH = 6;
    /**
     * First page number of the paged item requests.
     */
    private static final int PAGE_START = 1;
    /**
     * Message codes for mHandler; they are public because the handler is exposed through
     * getHandler.
     */
    public static final int MSG_DISMISS = 0;
    public static final int MSG_SHOW = 1;
    public static final int MSG_SELECT_DAY = 2;
    public static final int MSG_CANCEL_DAY = 3;
    public static final int MSG_MONTH_MODE = 4;
    public static final int MSG_DAY_MODE = 5;
    public static final int MSG_SCROLL_VP = 6;

    /**
     * Bound to the looper of the thread that constructs the activity, so posted UI work runs in
     * the order it was sent. MSG_SHOW chains into MSG_DAY_MODE with the same point, so showing a
     * day's popup also switches the list to that day's items.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS:
                    // This message is delayed two seconds after showPopupWindow, so the activity
                    // may already be finishing by the time it runs.
                    if (!isFinishing()) {
                        mPopupWindow.dismiss();
                    }
                    break;
                case MSG_SHOW:
                    CalendarView.Point showPoint = (CalendarView.Point) msg.obj;
                    // The popup content depends on daySummary, so it is filled from mDayMap before
                    // showing. It stays null when the month is not loaded or has no entry for that
                    // day.
                    showPoint.daySummary = getCalendarDayViewData(showPoint.cal);
                    showPopupWindow(showPoint);
                    sendMessage(obtainMessage(MSG_DAY_MODE, showPoint));
                    break;
                case MSG_SELECT_DAY:
                    selectDay((SimpleCalendar) msg.obj);
                    break;
                case MSG_CANCEL_DAY:
                    // Tells broadcast listeners to clear any highlighted day. It is sent just
                    // before MSG_MONTH_MODE whenever the list goes back to showing the whole
                    // month.
                    Intent cancelIntent = new Intent("com.ralriren.investment.android.cancel_selected");
                    sendBroadcast(cancelIntent);
                    break;
                case MSG_MONTH_MODE:
                    selectMonth(msg.arg1);
                    break;
                case MSG_DAY_MODE:
                    CalendarView.Point show = (CalendarView.Point) msg.obj;
                    // Day mode must be set before the request, so that the response passes the
                    // display-mode check in fetchInvestmentData; paging restarts at the first
                    // page.
                    setDayMode(show.cal);
                    resetNextPageNo();
                    fetchOneDayData(show.cal.toString(), PAGE_START);
                    break;
                case MSG_SCROLL_VP:
                    // Negative page indexes are ignored.
                    if (msg.arg1 >= 0) {
                        mPager.setCurrentItem(msg.arg1);
                    }
                    break;
            }
        }
    };
    /**
     * Items shown in the list for the current month or day, built up page by page.
     */
    private List<DayItem.Item> mItemList = new ArrayList<DayItem.Item>();
    /**
     * Page to request on the next bottom pull. It starts at PAGE_START and advances only when an
     * accepted page brings at least one item.
     */
    private int mNextPageNo = PAGE_START;

    /**
     * Finds the loaded total for one day by matching the day number, as text, against dayInMonth,
     * which has its leading zeros stripped. For example, day 5 gives "5", which matches an entry
     * whose date ended in "-05". Returns null when the month has no list yet or has no entry for
     * that day.
     */
    public DaySummary getCalendarDayViewData(SimpleCalendar day) {
        int dayInt = day.getDay();
        String dayCal = String.valueOf(dayInt);
        String month = day.toMonth();
        List<DaySummary> dayList = mDayMap.get(month);
        if (dayList != null) {
            for (DaySummary daySummary : dayList) {
                if (dayCal.equals(daySummary.dayInMonth)) {
                    return daySummary;
                }
            }
        }

        return null;
    }

    /**
     * Month mode stores year and month, while day mode stores the full date; fetchInvestmentData
     * tells the two apart by counting the dash-separated parts, two or three.
     */
    private void setMonthMode(SimpleCalendar cal) {
        mListDisplayControl = cal.toMonth();
    }

    private void setDayMode(SimpleCalendar cal) {
        mListDisplayControl = cal.toString();
    }

    /**
     * Exposes the handler so that callers can post the MSG_ codes declared above.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Builds the popup once. It is not focusable, so it does not take input focus from the
     * activity, and setDataAndSize sets its width and height for each display. mResources must
     * already be assigned when this runs.
     */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_window_calendar, null, false);
        mArrowDown = contentView.findViewById(R.id.arrow_down);
        mPopupWindow = new PopupWindow(contentView);
        mPopupWindow.setFocusable(false);
        mArrowWidth = mResources.getDimensionPixelOffset(R.dimen.dimen_7_dip);
        mArrowHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
    }

    /**
     * Fills and sizes the popup, then repositions it. Any pending auto-dismiss is removed first,
     * so a timer left by an earlier popup cannot close this one early, and a new two-second
     * dismiss is queued after showing. Example: a popup width of 100, point.x of 100 and
     * point.width of 60 on a wide screen give an xOffset of 80. The arrow margin is then 100 + 30
     * - 80 - arrowWidth/2, which puts the arrow centre at 50, the middle of the popup.
     */
    public void showPopupWindow(CalendarView.Point point) {
        setDataAndSize(point);

        mHandler.removeMessages(MSG_DISMISS);
        mPopupWindow.dismiss();
        Log.d(TAG, "location x: " + point.x + " \ty: " +  -point.y);
        int width = mPopupWindow.getWidth();
        int height = mPopupWindow.getHeight();
        // 对准弹窗中的箭头到日期的中心
        int xOffset = calculatePopupWindowOffset(width, point.x, point.x + point.width);
        // The margin is measured from the popup's left edge, so the popup's own offset is
        // subtracted from the centre of the day.
        int arrowLeftSideDistance = point.x + point.width / 2 - xOffset - mArrowWidth / 2;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mArrowDown.getLayoutParams();
        lp.setMargins(arrowLeftSideDistance, 0, 0, 0);
        mArrowDown.setLayoutParams(lp);
        // 这个偏移说明一切, 因为 PopupWindow 的 showAsDropDown 是默认从 ContentView 左下角开始显示, 所以从左自右算的是到底部的偏移
        // 加一个 ViewPager 的 padding
        mPopupWindow.showAsDropDown(mPager, xOffset, -point.y - height - mPager.getPaddingBottom());

        Message m = mHandler.obtainMessage(MSG_DISMISS, point);
        mHandler.sendMessageDelayed(m, 2000);
    }

    /**
     * Returns the popup's left x so that it is centred on the anchor but kept on screen. The first
     * test, size > start + end, roughly means half the popup is wider than the anchor centre, so
     * centring would cross the left edge and 0 is used. Otherwise, if the right edge would reach
     * the screen width, the popup is pinned to the right edge; else the result is the centre minus
     * half the size. Example: size 100 with anchor 20..60 gives 0 because 100 > 80, and anchor
     * 100..160 gives 130 - 50 = 80.
     */
    private int calculatePopupWindowOffset(int size, int anchorStart, int anchorEnd) {
        return size > anchorStart + anchorEnd
                ? 0
                : (anchorStart + anchorEnd) / 2 + size / 2 >= SydApp.sScreenWidth
                ? SydApp.sScreenWidth - size
                : (anchorStart + anchorEnd) / 2 - size / 2;
    }

    /**
     * 弹窗中的文字定义, 并根据文字计算弹窗的宽和高
     * @param point
     */
    private void setDataAndSize(CalendarView.Point point) {
        View view = mPopupWindow.getContentView();
        TextView valueTextView = (TextView) view.findViewById(R.id.value);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        String title;
        String value = "";
        int titleSize = mResources.getDimensionPixelOffset(R.dimen.dimen_10_dip);
        int valueSize = mResources.getDimensionPixelOffset(R.dimen.dimen_14_dip);
        int height;
        // Without a summary only the title line is shown, so the height leaves out the value text
        // size.
        if (point.daySummary == null) {
            title = "当日无回款";
            valueTextView.setVisibility(View.GONE);
            titleTextView.setText(title);
            // The height is estimated from the text sizes, the vertical padding on both sides and
            // the arrow height, not from a measured layout.
            height = titleSize + mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip) * 2 + mArrowHeight;
        } else {
            title = "待收回款";
            value = point.daySummary.amountText + "元";
            valueTextView.setVisibility(View.VISIBLE);
            valueTextView.setText(value);
            titleTextView.setText(title);
            height = valueSize + titleSize + mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip) * 2 + mArrowHeight;
        }

        // The width is the wider of the two measured texts plus horizontal padding on both sides.
        // In the no-data case value is empty and measures 0, so the title alone sets the width.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(titleSize);
        float titleWidth = paint.measureText(title);
        paint.setTextSize(valueSize);
        float valueWidth = paint.measureText(value);
        float width = Math.max(titleWidth, valueWidth) + mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip) * 2;

        mPopupWindow.setWidth(Math.round(width));
        mPopupWindow.setHeight(height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar("待收回款日历");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        mResources = getResources();
        mTitleWeight = mResources.getDimensionPixelOffset(R.dimen.dimen_52_dip);
        mYearTextView = (TextView) findViewById(R.id.year);
        int year = mTodayCal.get(Calendar.YEAR);
        mYearTextView.setText(year + "年");
        mRecyclerView = (RecyclerView) findViewById(R.id.month_title_list);
        // The header holds the pager, the totals and the list title, and it is added to the
        // ListView, so the calendar scrolls together with the list items.
        View header = inflater.inflate(R.layout.header_calendar, null);
        mListView = (ListView) findViewById(R.id.list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMonthTitleAdapter = new MonthTitleAdapter();
        mRecyclerView.setAdapter(mMonthTitleAdapter);

        // Tapping another month's title switches the pager page, and onPageSelected then selects
        // that month. Tapping the title of the page already shown sends the same two messages
        // directly, which takes the list out of day mode and back to the whole month.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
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

        FragmentManager fragmentManager = getFragmentManager();
        mMainPagerAdapter = new MainPagerAdapter(fragmentManager);
        mPager = (ViewPager) header.findViewById(R.id.pager);
        mPager.setAdapter(mMainPagerAdapter);
        mPager.setOffscreenPageLimit(CACHE_SIZE);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll of the pager hides the popup and drops its pending auto-dismiss.
                mHandler.removeMessages(MSG_DISMISS);
                mPopupWindow.dismiss();
            }

            @Override
            public void onPageSelected(int position) {
                // A newly selected page clears any selected day and then loads that month, in that
                // order on the handler.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCEL_DAY));
                mHandler.sendMessage(mHandler.obtainMessage(MSG_MONTH_MODE, position, 0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Passes true only when the pager is idle (state 0) and false while it is being
                // dragged or is settling.
                enableDisableSwipeRefresh(state == 0);
            }
        });

        // Must come after mResources is assigned, because initPopupWindow reads dimensions from
        // it.
        initPopupWindow();
        mTitleLayout = header.findViewById(R.id.title_layout);
        mTotalAmountTextView = (TextView) header.findViewById(R.id.total_amount);
        mListTitleTextView = (TextView) header.findViewById(R.id.list_title);

        // The list wraps DayAdapter together with this header, so list position 0 is the header
        // and item positions are shifted by one; onItemClick reads items through the wrapping
        // adapter for that reason.
        mListView.addHeaderView(header);
        mDayAdapter = new DayAdapter();
        mListView.setAdapter(mDayAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // mSwipeRefreshLayout comes from the base activity. Posting to it runs the first load from
        // the view's message queue after creation finishes; the load shows the spinner and
        // performs the same full reload as a top pull.
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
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
        // Drops every queued and delayed message, including the two-second dismiss, so none of
        // them runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Repayment total for one day, from the day-totals request; the outer class reads its fields
     * directly.
     */
    public static class DaySummary {

        /**
         * 回款金额
         */
        private long amount;

        /**
         * 回款金额文本
         */
        private String amountText;

        /**
         * 日期
         */
        private SimpleCalendar day;

        /**
         * 月份中的哪一天文本
         */
        private String dayInMonth;

        /**
         * 年月日 文字
         */
        private String monthStr;

        public long getAmount() {
            return amount;
        }

        /**
         * Keeps amountText, formatted by AppHelper.formatAmount, in step with amount; amountText
         * is the form shown in the popup and in the header titles.
         */
        public void setAmount(long amount) {
            this.amount = amount;
            this.amountText = AppHelper.formatAmount(amount);
        }

        public String getMonthStr() {
            return monthStr;
        }

        /**
         * Expects a year-month-day string with at least three dash-separated parts and derives the
         * other date fields from it. Leading zeros are stripped from the day so that it matches
         * String.valueOf of the day number; "07" becomes "7". A day of "00" becomes empty, and
         * that or any other non-numeric part makes the parse throw; the exception is only printed,
         * and day stays null.
         */
        public void setMonthStr(String monthStr) {
            this.monthStr = monthStr;
            String[] data = monthStr.split("-");
            this.dayInMonth = data[2].replaceAll("^0+", "");
            try {
                this.day = new SimpleCalendar(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(dayInMonth));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        public SimpleCalendar getDay() {
            return day;
        }

        public String getAmountText() {
            return amountText;
        }

        public String getDayInMonth() {
            return dayInMonth;
        }
    }

    /**
     * Month 数据
     */
    public static class MonthSummary {

        /**
         * 回款金额
         */
        private long amount;

        /**
         * 年月 文字
         */
        private String monthStr;

        /**
         * 月标题文本
         */
        private String monthTitle;

        /**
         * 是否是被选中月份
         */
        private boolean isSelected = false;

        /**
         * 对应月份的第一天
         */
        private SimpleCalendar first;

        /**
         * 回款金额文本
         */
        private String amountText;

        public long getAmount() {
            return amount;
        }

        public void setAmount(long amount) {
            this.amount = amount;
            this.amountText = AppHelper.formatAmount(amount);
        }

        public String getMonthStr() {
            return monthStr;
        }

        /**
         * Expects year and month. The title keeps the month exactly as sent, so "03" gives "03月".
         * first is day 1 of that month and is used for month comparisons and for the year label; a
         * non-numeric part leaves it null.
         */
        public void setMonthStr(String monthStr) {
            this.monthStr = monthStr;
            String[] data = monthStr.split("-");
            this.monthTitle = data[1] + "月";
            try {
                this.first = new SimpleCalendar(Integer.parseInt(data[0]), Integer.parseInt(data[1]), 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        public String getMonthTitle() {
            return monthTitle;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public SimpleCalendar getFirst() {
            return first;
        }

        public String getAmountText() {
            return amountText;
        }

        @Override
        public String toString() {
            return "{amount: " + amount + ", monthStr: " + monthStr + '}';
        }
    }

    /**
     * Loads the months that have pending repayments and rebuilds the titles and pages. An empty
     * result gets one zero-amount placeholder for the current month, so the pager always has a
     * page to select, along with a toast saying nothing is pending. Success and failure both stop
     * the refresh spinner; failures show the load-error layout, whose click handler is this
     * activity.
     */
    public void fetchMonthTitleData() {
        String jsonDataUrl = SydApp.sHost + "bid/all_month_repay";
        FastJsonRequest<HttpResult<List<MonthSummary>>> request = new FastJsonRequest<HttpResult<List<MonthSummary>>>(
                jsonDataUrl,
                new TypeReference<HttpResult<List<MonthSummary>>>() {},
                new SydResponseListener<HttpResult<List<MonthSummary>>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<List<MonthSummary>> response, int errorCode) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (errorCode == 0) {
                            // The server's list replaces mMonthList, and the placeholder is added
                            // to that same list.
                            mMonthList = response.getData();
                            if (mMonthList.size() == 0) {
                                MonthSummary monthSummary = new MonthSummary();
                                initEmptyMonthSummary(monthSummary);
                                mMonthList.add(monthSummary);
                                Toast.makeText(CalendarActivity.this, "您暂无待收回款", Toast.LENGTH_LONG).show();
                            }
                            mMonthTitleAdapter.notifyDataSetChanged();
                            mMainPagerAdapter.notifyDataSetChanged();
                            // onPageSelected fires only when another page is current, so month
                            // mode for page 0 is requested directly when page 0 already is.
                            if (mPager.getCurrentItem() == 0) {
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_MONTH_MODE, 0, 0));
                            }
                            // Every successful reload returns to the first month.
                            mPager.setCurrentItem(0);
                        } else {
                            Toast.makeText(CalendarActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                            UiHelper.showLoadErrorLayout(CalendarActivity.this, true, CalendarActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        UiHelper.showLoadErrorLayout(CalendarActivity.this, true, CalendarActivity.this);
                        Toast.makeText(CalendarActivity.this, R.string.loading_error, Toast.LENGTH_LONG).show();
                    }
                }
        );
        request.enqueue();
    }

    /**
     * Picks the month range to request for a month that has no loaded data. The range is at most
     * INTERVAL_MONTH months long and stops short of any month already in mDayMap. It first looks
     * up to three months ahead: if month+i is loaded the end is month+(i-1), otherwise month+3.
     * The begin then looks back from month-1 towards end-5 and stops just after the first loaded
     * month. With nothing loaded the range is month-2 to month+3, six months; if only month+2 is
     * loaded it is month-4 to month+1.
     */
    private void resetInitCal(SimpleCalendar month) {
        int flag = INTERVAL_MONTH - 3;
        // 以 INTERVAL_MONTH 为 begin 和 end 的间隔
        boolean found = false;
        // Offset 0 is the month itself. selectMonth calls this only when that month is absent, so
        // a hit at 0, which would put the end one month earlier, does not occur from there.
        for (int i = 0; i <= INTERVAL_MONTH - flag; i++) {
            SimpleCalendar end = month.clone();
            SimpleCalendar.addMonth(end, i);
            List<DaySummary> list = mDayMap.get(end.toMonth());
            if (list != null) {
                flag = i - 1;
                found = true;
                break;
            }
        }
        if (!found) {
            flag = INTERVAL_MONTH - flag;
        }
        SimpleCalendar end = month.clone();
        SimpleCalendar.addMonth(end, flag);
        mEnd = end;
        found = false;
        int beginFlag = flag - INTERVAL_MONTH + 1;
        // The search looks back at most to flag - INTERVAL_MONTH + 1, so begin through end never
        // spans more than INTERVAL_MONTH months inclusive. Example: if month+2 is loaded and
        // month-1 is loaded, begin is the month itself and end is month+1.
        for (int i = -1; i >= flag - INTERVAL_MONTH + 1; i--) {
            SimpleCalendar begin = month.clone();
            SimpleCalendar.addMonth(begin, i);
            List<DaySummary> list = mDayMap.get(begin.toMonth());
            if (list != null) {
                beginFlag = i + 1;
                found = true;
                break;
            }
        }
        if (!found) {
            beginFlag = flag - INTERVAL_MONTH + 1;
        }
        SimpleCalendar begin = month.clone();
        SimpleCalendar.addMonth(begin, beginFlag);
        mBegin = begin;

        Log.d(TAG, "begin: " + mBegin.toMonth());
        Log.d(TAG, "end: " + mEnd.toMonth());
    }

    /**
     * Adds an empty list for every month from beginDate's month to endDate's month inclusive,
     * across year ends; for example, November of one year to February of the next gives months 11,
     * 12, 01 and 02. Lists that already exist are left untouched. The keys are built with a
     * zero-padded month and later looked up with toMonth(), so the two formats must agree. If
     * begin is after end, nothing is added.
     */
    private void initMonthDataMap(SimpleCalendar beginDate, SimpleCalendar endDate) {
        int beginYear = beginDate.getYear();
        int endYear = endDate.getYear();
        int beginMonth = beginDate.getMonth();
        int endMonth = endDate.getMonth();
        for (int i = beginYear; i <= endYear; i++) {
            int max = 12;
            int min = 1;
            if (i == endYear) {
                max = endMonth;
            }
            if (i == beginYear) {
                min = beginMonth;
            }
            for (int j = min; j <= max; j++) {
                String index = i + "-" + (j >= 10 ? String.valueOf(j) : "0" + j);
                List<DaySummary> dayList = mDayMap.get(index);
                if (dayList == null) {
                    mDayMap.put(index, new ArrayList<DaySummary>());
                }
            }
        }
    }

    /**
     * Requests per-day totals for the months from beginDate to endDate behind a blocking loading
     * dialog, which is dismissed on success or failure. On success the range is first filled with
     * empty lists, marking it as loaded, and each returned day is appended to its month's list;
     * every returned day must fall inside the requested months, because only those months have
     * lists. A broadcast then tells listeners to redraw. On any failure the range stays unmarked,
     * so a later selectMonth requests it again; when the activity is finishing, nothing is
     * requested.
     */
    public void fetchDayInMonthData(final SimpleCalendar beginDate, final SimpleCalendar endDate) {
        final SimpleBlockedDialogFragment dialog = SimpleBlockedDialogFragment.newInstance();
        if (!isFinishing()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            dialog.updateMessage(getString(R.string.loading));
            ft.add(dialog, "block_dialog");
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            ft.commitAllowingStateLoss();
            String jsonDataUrl = SydApp.sHost + "bid/all_day_repay";
            FastJsonRequest<HttpResult<List<DaySummary>>> request = new FastJsonRequest<HttpResult<List<DaySummary>>>(
                    jsonDataUrl,
                    new TypeReference<HttpResult<List<DaySummary>>>() {
                    },
                    new SydResponseListener<HttpResult<List<DaySummary>>>() {
                        @Override
                        public void onSuccessfulResponse(HttpResult<List<DaySummary>> response, int errorCode) {
                            dialog.dismissAllowingStateLoss();
                            if (errorCode == 0) {
                                initMonthDataMap(beginDate, endDate);
                                List<DaySummary> daySummaryList = response.getData();
                                for (int i = 0, size = daySummaryList.size(); i < size; i++) {
                                    DaySummary daySummary = daySummaryList.get(i);
                                    String month = daySummary.day.toMonth();
                                    List<DaySummary> dayList = mDayMap.get(month);
                                    dayList.add(daySummary);
                                }
                                Intent intent = new Intent("com.ralriren.investment.android.refresh_cal_data");
                                sendBroadcast(intent);
                            } else {
                                Toast.makeText(CalendarActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dialog.dismissAllowingStateLoss();
                            Toast.makeText(CalendarActivity.this, R.string.loading_error, Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // Sends months, not days, as the bounds of the range.
                    Map<String, String> params = super.getParams();
                    params.put("beginDate", beginDate.toMonth());
                    params.put("endDate", endDate.toMonth());

                    return params;
                }
            };
            request.enqueue();
        }
    }

    /**
     * Returns null for a month that has not been requested yet, and an empty list for a requested
     * month without repayments.
     */
    public List<DaySummary> getMonthData(String month) {
        return mDayMap.get(month);
    }

    /**
     * Returns the formatted total of the summary in the same month as date, or an empty string,
     * which leaves the title without a number.
     */
    private String getTotalMonthAmount(SimpleCalendar date) {
        for (MonthSummary monthSummary : mMonthList) {
            SimpleCalendar c = monthSummary.getFirst();
            if (SimpleCalendar.isSameMonth(c, date)) {
                return monthSummary.getAmountText();
            }
        }

        return "";
    }

    /**
     * Builds the header title for the month at a pager position, using that summary's own first
     * day to find its total.
     */
    private void updateListTitle(int selection) {
        MonthSummary monthSummary = mMonthList.get(selection);
        SimpleCalendar c = monthSummary.getFirst();
        String total = getTotalMonthAmount(c);
        updateListTitle("当月待收回款" + total + "元", "当月待收回款项目");
    }

    private void updateListTitle(String totalAmount, String title) {
        mTotalAmountTextView.setText(totalAmount);
        mListTitleTextView.setText(title);
    }

    /**
     * Requests one page of repayment items between firstDay and lastDay, which are equal for a
     * single day. Page 1 enables pull in both directions and, when accepted, replaces the list,
     * while later pages append. A page number at or past the reported page count leaves only the
     * top pull. A server error code empties the list and resets paging, while a network error only
     * stops the spinner.
     */
    public void fetchInvestmentData(final String firstDay, final String lastDay, final int pageNo) {
        // The range is stored before the request, so a bottom pull continues this range even while
        // the page is still loading.
        setListRequestParams(firstDay, lastDay, pageNo);
        if (pageNo == 1) {
            mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        }
        String jsonDataUrl = SydApp.sHost + "bid/repay_item";
        FastJsonRequest<HttpResult<DayItem>> request = new FastJsonRequest<HttpResult<DayItem>>(
                jsonDataUrl,
                new TypeReference<HttpResult<DayItem>>() {
                },
                new SydResponseListener<HttpResult<DayItem>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<DayItem> response, int errorCode) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (errorCode == 0) {
                            DayItem dayItem = response.getData();
                            // 丢弃与当前显示模式 (单日或整月) 不符的响应
                            String[] dates = mListDisplayControl.split("-");
                            // Example in month mode, with the control at year Y and month 03: a
                            // month request starting at Y-03-01 is kept because year and month
                            // match, while any single-day request, or one starting in another
                            // month, is dropped. In day mode both bounds must equal the displayed
                            // date.
                            if (dates.length == 3) {
                                if (!firstDay.equals(lastDay) || !firstDay.equals(mListDisplayControl)) {
                                    return;
                                }
                            } else if (dates.length == 2) {
                                if (!firstDay.equals(lastDay)) {
                                    String[] firstDayDates = firstDay.split("-");
                                    for (int i = 0; i < dates.length; i++) {
                                        if (!dates[i].equals(firstDayDates[i])) {
                                            return;
                                        }
                                    }
                                } else {
                                    return;
                                }
                            }
                            mPageCount = dayItem.getPagecount();
                            if (pageNo >= mPageCount) {
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                            }
                            if (pageNo == 1) {
                                mItemList.clear();
                            }
                            List<DayItem.Item> resultList = dayItem.getItem();
                            if (resultList.size() > 0) {
                                ++mNextPageNo;
                                mItemList.addAll(dayItem.getItem());
                            }
                        } else {
                            // The list is replaced rather than cleared; DayAdapter reads the field
                            // on each call, so it sees the new list.
                            mItemList = new ArrayList<DayItem.Item>();
                            mNextPageNo = 1;
                            Toast.makeText(CalendarActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                        mDayAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(CalendarActivity.this, R.string.loading_error, Toast.LENGTH_LONG).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("beginDate", firstDay);
                params.put("endDate", lastDay);
                params.put("pageno", String.valueOf(pageNo));

                return params;
            }
        };
        request.enqueue();
    }

    /**
     * Single-day form of the request: both bounds are the same day, which is what day mode
     * expects.
     */
    public void fetchOneDayData(String day, int pageNo) {
        fetchInvestmentData(day, day, pageNo);
    }

    /**
     * Placeholder for an empty month list: a zero amount and the current month, formatted by
     * formatNumber. Calendar.MONTH is zero-based, hence the + 1.
     */
    private void initEmptyMonthSummary(MonthSummary monthSummary) {
        monthSummary.setAmount(0);
        monthSummary.setMonthStr(mTodayCal.get(Calendar.YEAR) + "-" + SimpleCalendar.formatNumber(mTodayCal.get(Calendar.MONTH) + 1));
    }

    /**
     * Makes the month at a pager position current. It marks that title as the only selected one,
     * shows its year, keeps its title visible, updates the header totals, requests day totals if
     * the month is not yet in mDayMap, and loads the first page of items for the whole month.
     * Month mode is set before the request so that the response passes the filter in
     * fetchInvestmentData.
     */
    public void selectMonth(int position) {
        for (MonthSummary monthSummary : mMonthList) {
            monthSummary.setIsSelected(false);
        }
        MonthSummary monthSummary = mMonthList.get(position);
        monthSummary.setIsSelected(true);
        int year = monthSummary.first.getYear();
        mYearTextView.setText(year + "年");
        mMonthTitleAdapter.notifyDataSetChanged();
        int first = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
        // Scrolls the title strip only when the selected title is not fully visible. Example: with
        // titles 0 to 4 fully visible, selecting 6 scrolls title 2 to the left edge, which brings
        // 6 to the right end when the same number of titles fit.
        if (position < first) {
            mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
        } else if (position > last) {
            mLinearLayoutManager.scrollToPositionWithOffset(position - last + first, 0);
        }
        updateListTitle(position);

        SimpleCalendar simpleCalendar = monthSummary.first.clone();
        // Day 1 and the last day, whose number comes from getMonthDays, bound the month request.
        int daysInMonth = SimpleCalendar.getMonthDays(simpleCalendar.getYear(), simpleCalendar.getMonth());
        simpleCalendar.setDay(1);
        SimpleCalendar firstDay = simpleCalendar.clone();
        simpleCalendar.setDay(daysInMonth);
        SimpleCalendar lastDay = simpleCalendar.clone();

        String key = firstDay.toMonth();
        // A month key absent from mDayMap means that month's day totals have never been loaded.
        if (mDayMap.get(key) == null) {
            resetInitCal(firstDay);
            fetchDayInMonthData(mBegin, mEnd);
        }

        String firstDayString = firstDay.toString();
        String lastDayString = lastDay.toString();
        String total = getTotalMonthAmount(monthSummary.first);
        updateListTitle("当月待收回款" + total + "元", "当月待收回款项目");
        setMonthMode(firstDay);
        resetNextPageNo();
        fetchInvestmentData(firstDayString, lastDayString, PAGE_START);
    }

    /**
     * Remembers the range so the next bottom pull can continue it.
     */
    private void setListRequestParams(String firstDay, String lastDay, int pageNo) {
        mCurrentRequestFirstDay = firstDay;
        mCurrentRequestLastDay = lastDay;
    }

    /**
     * Broadcasts the chosen day, records it as MonthView's selected day, and shows that day's
     * total in the header. A day with no entry, or a month that is not loaded, shows a zero total
     * and the no-items title. Matching uses dayInMonth, which has no leading zero.
     */
    public void selectDay(SimpleCalendar day) {
        Intent intent = new Intent("com.ralriren.investment.android.refresh_selected");
        intent.putExtra("day", day);
        sendBroadcast(intent);

        MonthView.setSelectedDay(day);
        String key = day.toMonth();
        List<DaySummary> daySummaryList = mDayMap.get(key);
        if (daySummaryList != null) {
            for (DaySummary daySummary : daySummaryList) {
                if (daySummary.dayInMonth.equals(String.valueOf(day.getDay()))) {
                    updateListTitle("当日待收回款" + daySummary.amountText + "元", "当日待收回款项目");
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
        mNextPageNo = PAGE_START;
    }

    /**
     * Turns a tap on a RecyclerView child into an item click. The gesture detector reports true
     * only on single tap up, since the other SimpleOnGestureListener callbacks return false, so
     * scrolls and flings never count as clicks. onInterceptTouchEvent always returns false, so the
     * RecyclerView keeps handling its own scrolling.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                int position = view.getChildAdapterPosition(childView);
                mListener.onItemClick(childView, position);
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * A top pull reloads everything, starting from the month list; any other direction loads the
     * next page of the last requested range.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refreshAll();
        } else {
            fetchInvestmentData(mCurrentRequestFirstDay, mCurrentRequestLastDay, mNextPageNo);
        }
    }

    /**
     * Holds one month title; the item view itself is the TextView.
     */
    public class MonthTitleViewHolder extends RecyclerView.ViewHolder {

        TextView monthTitleView;

        public MonthTitleViewHolder(View itemView) {
            super(itemView);
            monthTitleView = (TextView) itemView;
        }
    }

    /**
     * Shows the month titles in mMonthList order, one fixed-width cell each. The selected month is
     * drawn in main_blue and the others in second_text.
     */
    private class MonthTitleAdapter extends RecyclerView.Adapter<MonthTitleViewHolder> {

        @Override
        public MonthTitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            TextView tv = new TextView(CalendarActivity.this);
            tv.setIncludeFontPadding(false);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimensionPixelSize(R.dimen.dimen_12_dip));
            MonthTitleViewHolder holder = new MonthTitleViewHolder(tv);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
            lp.width = mTitleWeight;
            holder.monthTitleView.setLayoutParams(lp);
            return holder;
        }

        @Override
        public void onBindViewHolder(MonthTitleViewHolder monthTitleViewHolder, int i) {
            MonthSummary monthSummary = mMonthList.get(i);
            monthTitleViewHolder.monthTitleView.setText(monthSummary.getMonthTitle());
            if (monthSummary.isSelected()) {
                monthTitleViewHolder.monthTitleView.setTextColor(mResources.getColor(R.color.main_blue));
            } else {
                monthTitleViewHolder.monthTitleView.setTextColor(mResources.getColor(R.color.second_text));
            }
        }

        @Override
        public int getItemCount() {
            return mMonthList.size();
        }
    }

    /**
     * Provides one CalendarFragment per entry in mMonthList. Returning POSITION_NONE makes every
     * notifyDataSetChanged rebuild all pages, and the item ids tie each fragment to both its month
     * and its position.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only for item ids without an existing fragment. Ids are
         * keyed by month and position, so a page created earlier keeps the date it got then.
         */
        @Override
        public Fragment getItem(int position) {
            MonthSummary monthSummary = mMonthList.get(position);
            String[] data = monthSummary.getMonthStr().split("-");
            // Builds the page date from the month string as day 1 of that month.
            SimpleCalendar date = new SimpleCalendar(Integer.parseInt(data[0]), Integer.parseInt(data[1]), 1);

            return CalendarFragment.newInstance(position, date);
        }

        @Override
        public long getItemId(int position) {
            // Puts the month string's hash in the upper 32 bits and the position in the lower 32.
            // A page at the same position but for a different month therefore gets a new fragment
            // instead of reusing the one tagged with the old id.
            return ((long) mMonthList.get(position).getMonthStr().hashCode() << 32) | position;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mMonthList.size();
        }
    }

    /**
     * Adapts mItemList, which is read on each call, so a list replaced in refreshAll or after an
     * error is picked up after notifyDataSetChanged; item ids are the positions.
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag instead of looking up each
            // view again.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_calendar_day, null, false);
                holder = new ViewHolder();
                holder.titleTextView = (TextView) view.findViewById(R.id.title);
                holder.dateTextView = (TextView) view.findViewById(R.id.date);
                holder.statusTextView = (TextView) view.findViewById(R.id.status);
                holder.amountTextView = (TextView) view.findViewById(R.id.amount);
                holder.descTextView = (TextView) view.findViewById(R.id.desc);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DayItem.Item item = mItemList.get(i);
            holder.titleTextView.setText(item.getTitle());
            holder.dateTextView.setText(item.getDate());
            holder.statusTextView.setText(item.getAmountStatus());
            holder.amountTextView.setText(item.getAmount());
            holder.descTextView.setText(item.getAmountDesc());
            return view;
        }
    }

    /**
     * Items are read through the parent's adapter, which wraps DayAdapter together with the
     * header; the header row yields null and is ignored. Product type 0 opens the investment
     * detail and type 1 the deposit detail, both with the bid id; other types do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DayItem.Item item = (DayItem.Item) parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        if (item.getProductType() == 0) {
            gotoDetail(item.getBidId());
        } else if (item.getProductType() == 1) {
            gotoDepositMoneyDetail(item.getBidId());
        }
    }

    private void gotoDetail(long bidId) {
        Intent intent = new Intent(this, InvestmentDetailActivity.class);
        intent.putExtra("bid", bidId);
        startActivity(intent);
    }

    private void gotoDepositMoneyDetail(long bidId) {
        Intent intent = new Intent(this, DepositMoneyDetailActivity.class);
        intent.putExtra("bid", bidId);
        startActivity(intent);
    }

    /**
     * Resets paging, ranges and all loaded data to fresh empty collections and notifies each
     * adapter before fetching the month list again, so the views show empty data while the reload
     * is in flight. mDayMap is cleared too, so every month requests its day totals again when it
     * is selected.
     */
    private void refreshAll() {
        mNextPageNo = PAGE_START;
        mPageCount = 0;
        mCurrentRequestFirstDay = null;
        mCurrentRequestLastDay = null;
        mBegin = null;
        mEnd = null;

        mMonthList = new ArrayList<MonthSummary>();
        mItemList = new ArrayList<DayItem.Item>();
        mDayMap = new HashMap<String, List<DaySummary>>();
        mMonthTitleAdapter.notifyDataSetChanged();
        mMainPagerAdapter.notifyDataSetChanged();
        mDayAdapter.notifyDataSetChanged();
        fetchMonthTitleData();
    }

    /**
     * Only the load-error layout is handled: a click restarts the full reload and hides the
     * layout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_error_layout:
                refreshAll();
                UiHelper.showLoadErrorLayout(this, false, this);
                break;
        }
    }

    /**
     * View references for one item row, kept in the row's tag.
     */
    private class ViewHolder {
        private TextView titleTextView;
        private TextView dateTextView;
        private TextView statusTextView;
        private TextView amountTextView;
        private TextView descTextView;
    }
}
