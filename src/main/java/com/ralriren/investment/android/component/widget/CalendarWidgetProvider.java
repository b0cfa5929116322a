/*
 * Runs a home-screen widget that shows seven days starting today, marks each day that has a
 * positive amount in the server data, and shows a seven-day total that can be hidden or revealed.
 * A date-change, init or refresh broadcast, or onUpdate, first calls initColors and rebuilds the
 * static sDates through makeCalendars. Then fetchDayInMonthData asks for the range sDates[0] to
 * sDates[6]. On success it sums the amounts, aligns them to the seven cells with processData, and
 * draws them with updateDateState. resetWidget paints the whole layout with no dots, while
 * eyeAction, updateDateState and showProgressBar patch only parts of it. The eye state and the
 * last total are shared through the preference keys "widget_eye_opened" and "widget_7_amount".
 */
package com.ralriren.investment.android.component.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.calendar.DaySummary;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CalendarActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.SimpleCalendar;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles both the platform widget callbacks and the custom ACTION_* broadcasts; all state is
 * static, so every instance shares the same sDates and colours.
 */
public class CalendarWidgetProvider extends AppWidgetProvider {

    /**
     * Public so it can be broadcast from outside this package; the refresh button sends it through
     * WidgetHelperService.
     */
    public static final String ACTION_UPDATE_CALENDAR = "huli.investment.appwidget.action.UPDATE_CALENDAR";
    /**
     * Makes onReceive repaint the full layout before fetching, instead of fetching only.
     */
    static final String ACTION_INIT = "huli.investment.appwidget.action.INIT";
    /**
     * Toggles whether the stored total is shown or masked.
     */
    static final String ACTION_EYE = "huli.investment.appwidget.action.EYE";
    private static final String TAG = CalendarWidgetProvider.class.getSimpleName();
    private static final int NUM_CELLS = 7;
    /**
     * Seven consecutive days with index 0 as today; resetWidget, updateDateState and processData
     * read it, so makeCalendars must have run first.
     */
    private static SimpleCalendar[] sDates;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1, giving index 0; Wednesday is 4,
     * giving index 3 and "三".
     */
    private static final String[] DAY_OF_WEEK_TITLE = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Index j in each id array belongs to the cell for sDates[j]; the first title is never
     * overwritten by the code, so the layout's own text stays there.
     */
    private static final int[] DAY_OF_WEEK_INDEX = new int[]{
            R.id.day_of_week_1_title,
            R.id.day_of_week_2_title,
            R.id.day_of_week_3_title,
            R.id.day_of_week_4_title,
            R.id.day_of_week_5_title,
            R.id.day_of_week_6_title,
            R.id.day_of_week_7_title
    };
    private static final int[] DATE_INDEX = new int[]{
            R.id.day_of_week_1_date,
            R.id.day_of_week_2_date,
            R.id.day_of_week_3_date,
            R.id.day_of_week_4_date,
            R.id.day_of_week_5_date,
            R.id.day_of_week_6_date,
            R.id.day_of_week_7_date
    };
    private static final int[] DATE_LAYOUT_INDEX = new int[]{
            R.id.date_layout_1,
            R.id.date_layout_2,
            R.id.date_layout_3,
            R.id.date_layout_4,
            R.id.date_layout_5,
            R.id.date_layout_6,
            R.id.date_layout_7
    };
    /**
     * A dot is shown under a cell only when that day's amount is positive.
     */
    private static final int[] DOT_INDEX = new int[]{
            R.id.dot_1,
            R.id.dot_2,
            R.id.dot_3,
            R.id.dot_4,
            R.id.dot_5,
            R.id.dot_6,
            R.id.dot_7
    };
    /**
     * The refresh and eye PendingIntents target the same service and differ only by extras, so
     * they need different request codes or FLAG_UPDATE_CURRENT would make them share one
     * PendingIntent.
     */
    private static final int REQUEST_MAIN = 1;
    private static final int REQUEST_REFRESH = 2;
    private static final int REQUEST_EYE = 3;
    private static final int REQUEST_CALENDAR = 4;
    /**
     * Stays 0 until initColors runs; every refresh path calls initColors before painting.
     */
    @ColorInt
    private static int sNormalColor;
    @ColorInt
    private static int sInvestColor;

    public CalendarWidgetProvider() {
        // When PatchVerifier.PREVENT_VERIFY is set, Hack.class is referenced through a print, and
        // any Throwable is swallowed so construction cannot fail on it.
        if(PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable t) {
            }
        }
    }

    private static RemoteViews makeRemoteViews(Context context){
        // A fresh RemoteViews each time, so a partial update sends only the calls made on this
        // object.
        return new RemoteViews(context.getPackageName(), R.layout.app_widget_calendar);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets the base class route standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled before the custom actions are checked.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if(Intent.ACTION_DATE_CHANGED.equals(action)//日期发生变化
                || ACTION_INIT.equals(action) //初始化widget
                || ACTION_UPDATE_CALENDAR.equals(action)//刷新
                ) {
            initColors(context);
            // A date change makes the previous sDates stale, so the dates are rebuilt on every one
            // of these actions.
            sDates = makeCalendars();
            // Only init repaints everything first; refresh and date change rely on
            // fetchDayInMonthData, which resets the widget itself when no user is logged in.
            if(ACTION_INIT.equals(action)){
                resetWidget(context);
            }
            // The first and last cells bound the requested range.
            fetchDayInMonthData(context, sDates[0], sDates[6]);
        } else if(ACTION_EYE.equals(action)) {
            eyeAction(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        initColors(context);
        // Full repaint from stored values first, so the widget is usable before the request
        // returns.
        sDates = makeCalendars();
        resetWidget(context);
        // 更新7日内日历信息
        fetchDayInMonthData(context, sDates[0], sDates[6]);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        // Records an analytics event when the platform enables the provider for its first
        // instance.
        MobclickAgent.onEvent(context, "widget_calendar_enable");
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        // Records an analytics event when the last instance is removed.
        MobclickAgent.onEvent(context, "widget_calendar_disable");
    }

    /**
     * 重置Widget
     *
     * @param context
     */
    private static void resetWidget(Context context) {
        Log.d(TAG, "resetWidget");
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        boolean opened = sp.getBoolean("widget_eye_opened", false);
        // The amount is stored as the last total from updateDateState, with 0 when nothing has
        // been saved. It is shown through BusinessHelper.formatAmountCent2Yuan plus "元" when the
        // eye is open, otherwise as "****".
        long amount = sp.getLong("widget_7_amount", 0);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = getAppWidgetIds(context);
        final int count = appWidgetIds.length;
        RemoteViews views;
        User user = User.getInstance();
        for (int i = 0; i < count; i++) {
            views = makeRemoteViews(context);
            views.setInt(R.id.header_layout, "setBackgroundResource", getHeaderBg(getDayState()));
            views.setOnClickPendingIntent(R.id.launch, makeLaunchPendingIntent(context));
            views.setOnClickPendingIntent(R.id.refresh, makeRefreshPendingIntent(context));
            views.setOnClickPendingIntent(R.id.eye, makeEyePendingIntent(context));
            views.setImageViewResource(R.id.eye, opened ? R.drawable.widget_password_visible : R.drawable.widget_password_invisible);
            views.setTextViewText(R.id.expected_amount, opened ? BusinessHelper.formatAmountCent2Yuan(amount) + "元" : "****");
            views.setViewVisibility(R.id.launch, View.GONE);
            if (User.isLogin()) {
                views.setViewVisibility(R.id.refresh, View.VISIBLE);
                views.setViewVisibility(R.id.expected_layout, View.VISIBLE);
                views.setViewVisibility(R.id.eye, View.VISIBLE);
                views.setViewVisibility(R.id.login_layout, View.GONE);
                // The name view is shown only when the real name is non-empty, but its text comes
                // from User.getDisplayName.
                if (TextUtils.isEmpty(user.getRealName())) {
                    views.setViewVisibility(R.id.user_name, View.GONE);
                } else {
                    views.setViewVisibility(R.id.user_name, View.VISIBLE);
                    views.setTextViewText(R.id.user_name, User.getDisplayName());
                }
            } else {
                views.setViewVisibility(R.id.refresh, View.GONE);
                views.setViewVisibility(R.id.expected_layout, View.GONE);
                views.setViewVisibility(R.id.eye, View.GONE);
                views.setViewVisibility(R.id.login_layout, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.login, makeLoginPendingIntent(context));
            }
            for (int j = 0; j < 7; j++) {
                if (j != 0) {
                    views.setTextViewText(DAY_OF_WEEK_INDEX[j], DAY_OF_WEEK_TITLE[sDates[j].getDayOfWeek() - 1]);
                }
                views.setViewVisibility(DOT_INDEX[j], View.GONE);
                views.setTextColor(DATE_INDEX[j], sNormalColor);
                views.setTextViewText(DATE_INDEX[j], String.valueOf(sDates[j].getDay()));
                // Date cells open the calendar only for a logged-in user; passing null removes any
                // click handler left by an earlier state.
                if (User.isLogin()) {
                    views.setOnClickPendingIntent(DATE_LAYOUT_INDEX[j], makeCalendarPendingIntent(context));
                } else {
                    views.setOnClickPendingIntent(DATE_LAYOUT_INDEX[j], null);
                }
            }
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }

    /**
     * 睁眼闭眼时的交互
     *
     * @param context
     */
    private static void eyeAction(Context context) {
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        boolean opened = sp.getBoolean("widget_eye_opened", false);
        boolean actionResult = !opened;
        long amount = sp.getLong("widget_7_amount", 0);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = getAppWidgetIds(context);
        final int count = appWidgetIds.length;
        RemoteViews views;
        for (int i = 0; i < count; i++) {
            views = makeRemoteViews(context);
            views.setImageViewResource(R.id.eye, actionResult ? R.drawable.widget_password_visible : R.drawable.widget_password_invisible);
            views.setTextViewText(R.id.expected_amount, actionResult ? BusinessHelper.formatAmountCent2Yuan(amount) + "元" : "****");
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], views);
        }
        // Saved after painting; commit writes synchronously, so the next resetWidget reads the new
        // state.
        sp.edit().putBoolean("widget_eye_opened", actionResult).commit();
    }

    /**
     * 更新日状态
     *
     * @param context
     */
    private static void updateDateState(Context context, List<DaySummary> list, long total) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = getAppWidgetIds(context);
        final int count = appWidgetIds.length;
        RemoteViews views;
        User user = User.getInstance();
        for (int i = 0; i < count; i++) {
            views = makeRemoteViews(context);
            views.setInt(R.id.header_layout, "setBackgroundResource", getHeaderBg(getDayState()));
            if (User.isLogin()) {
                views.setViewVisibility(R.id.refresh, View.VISIBLE);
                views.setViewVisibility(R.id.expected_layout, View.VISIBLE);
                views.setViewVisibility(R.id.eye, View.VISIBLE);
                views.setViewVisibility(R.id.login_layout, View.GONE);
                if (TextUtils.isEmpty(user.getRealName())) {
                    views.setViewVisibility(R.id.user_name, View.GONE);
                } else {
                    views.setViewVisibility(R.id.user_name, View.VISIBLE);
                    views.setTextViewText(R.id.user_name, User.getDisplayName());
                }
                // A total of 0 or less shows the launch button, for example when no day in the
                // range has an amount.
                if (total > 0) {
                    views.setViewVisibility(R.id.launch, View.GONE);
                } else {
                    views.setViewVisibility(R.id.launch, View.VISIBLE);
                }
                for (int j = 0; j < 7; j++) {
                    DaySummary daySummary = list.get(j);
                    if (j != 0) {
                        views.setTextViewText(DAY_OF_WEEK_INDEX[j], DAY_OF_WEEK_TITLE[sDates[j].getDayOfWeek() - 1]);
                    }
                    views.setTextViewText(DATE_INDEX[j], String.valueOf(sDates[j].getDay()));
                    // For example, an entry with amount 500 gets a dot and the invest colour, and
                    // an entry with 0 gets neither.
                    if (daySummary.getAmount() > 0) {
                        views.setViewVisibility(DOT_INDEX[j], View.VISIBLE);
                        views.setTextColor(DATE_INDEX[j], sInvestColor);
                    } else {
                        views.setViewVisibility(DOT_INDEX[j], View.GONE);
                        views.setTextColor(DATE_INDEX[j], sNormalColor);
                    }
                    views.setOnClickPendingIntent(DATE_LAYOUT_INDEX[j], makeCalendarPendingIntent(context));
                }
            } else {
                // 设置未登陆状态
                for(int j = 0; j < 7; j++){
                    views.setOnClickPendingIntent(DATE_LAYOUT_INDEX[j], null);
                }
                views.setViewVisibility(R.id.refresh, View.GONE);
                views.setViewVisibility(R.id.expected_layout, View.GONE);
                views.setViewVisibility(R.id.login_layout, View.VISIBLE);
                views.setViewVisibility(R.id.eye, View.GONE);
                views.setViewVisibility(R.id.launch, View.GONE);
                views.setOnClickPendingIntent(R.id.login, makeLoginPendingIntent(context));
            }
            // A partial update merges with the existing views, so the click intents set by
            // resetWidget stay in place.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], views);
        }
        // Persisted even when logged out, so later resets and eye toggles show this total.
        SpHelper.getDefaultSharedPreferences().edit().putLong("widget_7_amount", total).commit();
    }

    private static PendingIntent makeLaunchPendingIntent(Context context) {
        Intent it = new Intent(context, MainActivity.class);
        // Clears activities above an existing MainActivity instead of stacking another one.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, REQUEST_MAIN, it, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeRefreshPendingIntent(Context context) {
        // The service turns the "action" extra back into a broadcast that onReceive handles.
        Intent it = new Intent(context, WidgetHelperService.class);
        it.putExtra("action", ACTION_UPDATE_CALENDAR);
        return PendingIntent.getService(context, REQUEST_REFRESH, it, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeEyePendingIntent(Context context) {
        Intent it = new Intent(context, WidgetHelperService.class);
        it.putExtra("action", ACTION_EYE);
        return PendingIntent.getService(context, REQUEST_EYE, it, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeLoginPendingIntent(Context context) {
        Intent it = new Intent(context, LoginActivity.class);
        return PendingIntent.getActivity(context, REQUEST_MAIN, it, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeCalendarPendingIntent(Context context) {
        // getActivities starts both activities, so CalendarActivity opens with MainActivity
        // beneath it in a new task.
        Intent[] intents = new Intent[2];
        intents[0] = new Intent(context, MainActivity.class);
        intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intents[1] = new Intent(context, CalendarActivity.class);
        return PendingIntent.getActivities(context, REQUEST_CALENDAR, intents, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 获取指定日期范围内每天的收入数据
     *
     * @param context
     * @param beginDate
     * @param endDate
     */
    private static void fetchDayInMonthData(final Context context, SimpleCalendar beginDate, SimpleCalendar endDate) {
        if (!User.isLogin()) {
            resetWidget(context);
            return;
        }
        showProgressBar(context, true);
        RequestHelper.getRequest(
                "https://app.lender.example/app/bid/period_day_repay",
                new TypeReference<HttpResult<List<DaySummary>>>() {
                    {
                        if(PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable t) {
                            }
                        }
                    }
                },
                new SimpleCallback<HttpResult<List<DaySummary>>>() {
                    {
                        if(PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable t) {
                            }
                        }
                    }

                    // Left empty; the error code is checked in onResponseSuccessful instead.
                    @Override
                    protected void processErrorCode() {
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<List<DaySummary>> response) {
                        // Hidden before the error code is checked, so the spinner clears on both
                        // branches.
                        showProgressBar(context, false);
                        if (response.getErrorCode() == 0) {
                            List<DaySummary> daySummaryList = response.getData();
                            Log.d(TAG, "daySummaryList: " + daySummaryList);
                            // Summed over every returned entry before alignment; entries of 100, 0
                            // and 250 give 350.
                            long total = 0;
                            for (DaySummary ds : daySummaryList) {
                                total += ds.getAmount();
                            }
                            List<DaySummary> newList = processData(daySummaryList);
                            Log.d(TAG, "newList: " + newList);
                            updateDateState(context, newList, total);
                        } else {
                            toastErrorMessage();
                        }
                    }

                    @Override
                    public void onServerError() {
                        // The cells keep whatever they showed before the request.
                        showProgressBar(context, false);
                    }
                })
                .addParameter("beginDate", beginDate.toDate())
                .addParameter("endDate", endDate.toDate())
                .enqueue();
    }

    /**
     * 将服务端返回的数据根据边界进行加工, 保证数据两端对齐
     *
     * @param list
     * @return
     */
    private static List<DaySummary> processData(List<DaySummary> list) {
        List<DaySummary> newList = new ArrayList<>(7);
        for (SimpleCalendar cell : sDates) {
            boolean find = false;
            for (DaySummary summary : list) {
                int dayInMonth = Integer.parseInt(summary.getDayInMonth());
                if (cell.getDay() == dayInMonth) {
                    newList.add(summary);
                    find = true;
                    break;
                }
            }
            // 如果该日无记录
            if (!find) {
                DaySummary daySummary = new DaySummary();
                daySummary.setAmount(0L);
                newList.add(daySummary);
            }
        }
        return newList;
    }

    /**
     * Swaps the progress bar and the refresh button on every instance, as a partial update.
     */
    private static void showProgressBar(Context context, boolean show) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = getAppWidgetIds(context);
        final int count = appWidgetIds.length;
        RemoteViews views;
        for (int i = 0; i < count; i++) {
            views = makeRemoteViews(context);
            if (show) {
                views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                views.setViewVisibility(R.id.refresh, View.GONE);
            } else {
                views.setViewVisibility(R.id.progress_bar, View.GONE);
                views.setViewVisibility(R.id.refresh, View.VISIBLE);
            }
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], views);
        }
    }

    /**
     * Returns every instance id of this provider; with none placed, the array is empty and the
     * painting loops do nothing.
     */
    private static int[] getAppWidgetIds(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, CalendarWidgetProvider.class.getName());
        return appWidgetManager.getAppWidgetIds(componentName);
    }

    private static void initColors(Context context) {
        Resources resources = context.getResources();
        sNormalColor = resources.getColor(R.color.first_text);
        sInvestColor = resources.getColor(R.color.main_blue);
    }

    /**
     * Builds seven cells from today's day of the month, using the month length from showDate's
     * year and month. Days past the month end move to the next month with day date minus
     * monthDays. For example, in a 31-day month on day 30, i=2 gives date 32, so the cell is day 1
     * of month + 1.
     */
    private static SimpleCalendar[] makeCalendars() {
        SimpleCalendar showDate = new SimpleCalendar();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int monthDays = SimpleCalendar.getMonthDays(showDate.getYear(), showDate.getMonth());
        int row = (day - 1) / 7;
        SimpleCalendar[] dates = new SimpleCalendar[NUM_CELLS];
        for (int i = 0; i < NUM_CELLS; i++) {
            int date = day + i;
            SimpleCalendar cell;
            if (date > monthDays) {
                cell = new SimpleCalendar(showDate.getYear(), showDate.getMonth() + 1, date - monthDays);
            } else {
                cell = SimpleCalendar.modifyDayForObject(showDate, date);
            }
            // Today's weekday plus the offset, wrapped into 1..7; Friday (6) plus 2 gives 8, which
            // becomes 1 (Sunday).
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) + i;
            if(dayOfWeek > 7) {
                dayOfWeek -= 7;
            }
            cell.setDayOfWeek(dayOfWeek);
            dates[i] = cell;
        }
        return dates;
    }

    @DrawableRes
    private static int getHeaderBg(DayState state) {
        return state == DayState.DAY ? R.drawable.app_widget_calendar_header_day_bg :
                (state == DayState.DUSK ? R.drawable.app_widget_calendar_header_dusk_bg : R.drawable.app_widget_calendar_header_night_bg);
    }

    /**
     * Hours 6 to 16 are DAY and 17 to 19 are DUSK; all others (20 to 23 and 0 to 5) are NIGHT. For
     * example, 17:30 gives hour 17, so DUSK.
     */
    private static DayState getDayState() {
        SimpleDateFormat sdf = AppHelper.getSdf("HH");
        int hour = Integer.parseInt(sdf.format(new Date()));
        if (hour >= 6 && hour < 17) {
            // 早六
            return DayState.DAY;
        } else if (hour >= 17 && hour < 20) {
            // 傍晚
            return DayState.DUSK;
        } else {
            return DayState.NIGHT;
        }
    }

    private enum DayState {
        DAY, DUSK, NIGHT;

        DayState() {
            if(PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable t) {
                }
            }
        }
    }
}
