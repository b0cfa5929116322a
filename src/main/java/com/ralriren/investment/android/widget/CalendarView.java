/*
 * Calendar widget that inflates R.layout.calendar_view, fills in its day_names header row and
 * passes date, position, summary data and a Handler on to the MonthView found in that layout. The
 * three-argument constructor loads colours and text size, fixes the week to start on Monday with
 * the week-number column hidden, and then calls setUpHeader. setUpHeader writes rotated weekday
 * labels and colours the weekend columns. setShowWeekNumber and setFirstDayOfWeek rebuild the
 * header only when the value changes, and the overridden invalidate also invalidates the
 * MonthView, so one call refreshes both.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.calendar.DaySummary;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.SimpleCalendar;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarView extends FrameLayout {
    private static final String LOG_TAG = CalendarView.class.getSimpleName();

    /**
     * The week is 7 × 86,400,000 ms, and the day is 24 × 60 × 60 × 1000 ms.
     */
    private static final long MILLIS_IN_WEEK = 604800000L;
    private static final long MILLIS_IN_DAY = 86400000L;
    private static final int DAYS_PER_WEEK = 7;
    private static final boolean DEFAULT_SHOW_WEEK_NUMBER = false;
    private static final int DEFAULT_DATE_TEXT_SIZE = 14;
    private static final int SHOW_DAYS_PER_WEEK = 7;

    // UI res
    private Context mContext;
    private Resources mResources;
    // header.
    private ViewGroup mDayNamesHeader;
    private String[] mDayLabels;
    private int mWeekNumberColor;
    private int mWeekdayTitleColor;
    private int mWeekendTitleAfterColor;
    private boolean mShowWeekNumber;

    // date
    private Locale mCurrentLocale;
    /**
     * Truncated to midnight in the constructor, so it holds the start of the current day in the
     * default time zone.
     */
    private Calendar mToday = Calendar.getInstance(Locale.getDefault());
    private Calendar mTempDate;
    private Calendar mFirstDayOfMonth;
    /**
     * Forwards to MonthView. Like the other forwarding methods, it depends on mMonthView, which
     * exists only after the constructor has inflated the layout.
     */
    public void setShowDate(SimpleCalendar cal){
      mMonthView.setShowDate(cal);
    } 
    public void setPosition(int pos){
      mMonthView.setPosition(pos);
    }
    private int mDateTextSize;

    // custom view
    private MonthView mMonthView;

    //listener
    private OnDateChangeListener mOnDateChangeListener;

    // first day of week
    private int mFirstDayOfWeek;

    /**
     * The invalidate called here is the override below, so the MonthView redraws with the new
     * list.
     */
    public void setDaySummaryList(List<DaySummary> list){
      mMonthView.setDaySummaryList(list);
      invalidate();
    }

    public void setHandler(Handler h) {
      mMonthView.setHandler(h);
    }

    public int getWeekNumberColor() {
        return mWeekNumberColor;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CalendarView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CalendarView.class.getName());
    }

    /**
     * Sets whether to show the week number.
     * 
     * @param showWeekNumber <code>true</code> to show week number.
     */
    public void setShowWeekNumber(boolean showWeekNumber) {
        // An unchanged value returns early so the header is not rebuilt.
        if (mShowWeekNumber == showWeekNumber) {
            return;
        }
        mShowWeekNumber = showWeekNumber;
        setUpHeader();
    }

    /**
     * @return <code>true</code> if showing the week number.
     * @see #setShowWeekNumber(boolean)
     */
    public boolean getShowWeekNumber() {
        return mShowWeekNumber;
    }

    /**
     * Sets which day of the week is the first day of the week.
     * 
     * @param firstDayOfWeek The first day of the week as a {@link Calendar}
     *            day constant.
     * @see Calendar#SUNDAY
     * @see Calendar#MONDAY
     * @see Calendar#TUESDAY
     * @see Calendar#WEDNESDAY
     * @see Calendar#THURSDAY
     * @see Calendar#FRIDAY
     * @see Calendar#SATURDAY
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        // Expects a Calendar constant from SUNDAY (1) to SATURDAY (7). setUpHeader uses it as an
        // offset into the seven label texts.
        if (mFirstDayOfWeek == firstDayOfWeek) {
            return;
        }
        mFirstDayOfWeek = firstDayOfWeek;
        setUpHeader();
    }

    /**
     * Gets which day of the week is the first day of the week.
     * 
     * @return The first day of the week as a {@link Calendar} day constant.
     * @see Calendar#SUNDAY
     * @see Calendar#MONDAY
     * @see Calendar#TUESDAY
     * @see Calendar#WEDNESDAY
     * @see Calendar#THURSDAY
     * @see Calendar#FRIDAY
     * @see Calendar#SATURDAY
     */
    public int getFirstDayOfWeek() {
        return mFirstDayOfWeek;
    }

    /**
     * Sets the listener to be notified upon day change.
     * 
     * @param listener The listener to be notified.
     */
    public void setOnDateChangeListener(OnDateChangeListener listener) {
        mOnDateChangeListener = listener;
    }

    private void updateDateTextSize() {
      // Resolves the dimension to whole pixels for the current display density.
      mDateTextSize = mResources.getDimensionPixelSize(R.dimen.dimen_12_dip);
    }

    private void setCurrentLocale(Locale locale) {
        // The same locale does nothing. A different locale rebuilds both calendars. On the
        // constructor's first call both calendars are null, so they become calendars for the
        // current time.
        if (locale.equals(mCurrentLocale)) {
            return;
        }

        mCurrentLocale = locale;

        mTempDate = getCalendarForLocale(mTempDate, locale);
        mFirstDayOfMonth = getCalendarForLocale(mFirstDayOfMonth, locale);
    }

    /**
     * Copies the instant into a new calendar for the given locale. Locale-dependent fields, such
     * as the first day of the week, then follow the new locale while the time stays the same.
     */
    private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        if (oldCalendar == null) {
            return Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            Calendar newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
            return newCalendar;
        }
    }

    private void setUpHeader() {
        String[] mDayLabelTexts = {"日", "一", "二", "三", "四", "五", "六"};
        mDayLabels = new String[DAYS_PER_WEEK];
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            // Rotates the labels. With MONDAY (2) as the first day, i = 0 gives 2 and so label
            // index 1; i = 5 gives 7, the last label; and i = 6 gives 8, which wraps to 1. The row
            // therefore reads Monday to Sunday.
            int calendarDay = (i + mFirstDayOfWeek);
            if (calendarDay > DAYS_PER_WEEK) {
                calendarDay = calendarDay - DAYS_PER_WEEK;
            }
            mDayLabels [i] = mDayLabelTexts[calendarDay - 1];
        }

        // Child 0 of the header is the week-number column; the day labels start at child 1.
        TextView label = (TextView) mDayNamesHeader.getChildAt(0);
        if (mShowWeekNumber) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
        int dayChildrenCount = mDayNamesHeader.getChildCount();
        // Skips the week-number child. dayNum is left unwrapped because the modulo test below
        // handles values above 7.
        for (int i = 0; i < dayChildrenCount - 1; i++) {
            int dayNum = i + mFirstDayOfWeek;

            // With a Monday start, i = 5 gives dayNum 7 (remainder 0, Saturday) and i = 6 gives 8
            // (remainder 1, Sunday), so the last two columns get the weekend colour. The chosen
            // colour becomes the label's text colour.
            int mBackgroundColor = mWeekdayTitleColor;
            // 余 0 为周六，余 1 为周日
            if (dayNum % DAYS_PER_WEEK == 0 || dayNum % DAYS_PER_WEEK == Calendar.SUNDAY) {
                mBackgroundColor = mWeekendTitleAfterColor;
            }

            label = (TextView) mDayNamesHeader.getChildAt(i + 1);
            label.setTextColor(mBackgroundColor);
            // Only the first seven day children get a label; any further children in the layout
            // are hidden.
            if (i < SHOW_DAYS_PER_WEEK) {
                label.setText(mDayLabels[i]);
                label.setVisibility(View.VISIBLE);

            } else {
                label.setVisibility(View.GONE);
            }
        }
        mDayNamesHeader.invalidate();
    }

  public CalendarView(Context context) {
    this(context, null);
    if (PatchVerifier.PREVENT_VERIFY) {
      try {
        System.out.println(Hack.class);
      } catch (Throwable e) {}
    }
  }

  public CalendarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    if (PatchVerifier.PREVENT_VERIFY) {
      try {
        System.out.println(Hack.class);
      } catch (Throwable e) {}
    }
  }

  public CalendarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, 0);
    mContext = context;
    mResources = mContext.getResources();
    setCurrentLocale(Locale.getDefault());

    TypedArray calendarViewStyle = context.obtainStyledAttributes(attrs,
            R.styleable.CalendarView, 0, R.style.calendarViewStyle);

    mShowWeekNumber = calendarViewStyle.getBoolean(1, DEFAULT_SHOW_WEEK_NUMBER);
    // Replaces the styled value just read, so the week-number column starts hidden.
    mShowWeekNumber = false;
    // The week start is set to Monday regardless of locale; setFirstDayOfWeek can change it later.
    mFirstDayOfWeek = Calendar.MONDAY;
    mToday.set(Calendar.HOUR_OF_DAY, 0);
    mToday.set(Calendar.MINUTE, 0);
    mToday.set(Calendar.SECOND, 0);
    mToday.set(Calendar.MILLISECOND, 0);
    // init color
    mWeekNumberColor = calendarViewStyle.getColor(4, 0);
    mWeekdayTitleColor = mResources.getColor(R.color.third_text);
    mWeekendTitleAfterColor = mResources.getColor(R.color.first_yellow);
    updateDateTextSize();
    // Recycled only after every read from the TypedArray is done.
    calendarViewStyle.recycle();

    // Inflate the layout.
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View content = inflater.inflate(R.layout.calendar_view, null, false);
    addView(content);
    mDayNamesHeader = (ViewGroup) content.findViewById(R.id.day_names);

    if (!mShowWeekNumber) {
      mDayNamesHeader.getChildAt(0).setVisibility(View.GONE);
    } else {
      mDayNamesHeader.getChildAt(0).setVisibility(View.VISIBLE);
    }

    mMonthView = (MonthView) content.findViewById(R.id.month_view);

    // setup header for the first day of week.
    setUpHeader();
    
    // mTempDate is non-null here because setCurrentLocale has already run earlier in this
    // constructor.
    mTempDate.setTimeInMillis(System.currentTimeMillis());

    // Runs after mMonthView is assigned, because the invalidate override forwards to it.
    invalidate();
    if (PatchVerifier.PREVENT_VERIFY) {
      try {
        System.out.println(Hack.class);
      } catch (Throwable e) {}
    }
  }

  @Override
  public void invalidate() {
    super.invalidate();
    // Keeps the month grid in step with this container on every invalidate.
    mMonthView.invalidate();
  }

  public interface OnDateChangeListener {
      void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);
  }

  /**
   * Mutable holder that pairs a cell rectangle (x, y, width, height) with a DaySummary and a
   * SimpleCalendar. All of its fields are public and are set by the caller.
   */
  public static class Point { 
      public int x;
      public int y;
      public int width;
      public int height;
      public DaySummary daySummary;
      public SimpleCalendar cal;
      public int inMonth;

    public Point() {
      if (PatchVerifier.PREVENT_VERIFY) {
        try {
          System.out.println(Hack.class);
        } catch (Throwable e) {}
      }
    }

    public Point(int x, int y, int width, int height) {
      super();
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      if (PatchVerifier.PREVENT_VERIFY) {
        try {
          System.out.println(Hack.class);
        } catch (Throwable e) {}
      }
    }

    /**
     * Reports only the position; size and data are left out.
     */
    public String toString() {
      return "x: " + x + " \t" + "y: " + y;
    }
  }
}
