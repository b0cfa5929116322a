/*
 * Draws one month as a grid of day cells and turns taps on those cells into messages for an
 * outside Handler. fillDate builds the Cell matrix from mShowDate, marking each day as today, an
 * earlier or later day of the month, or a filler from a neighbouring month. onSizeChanged then
 * derives cell sizes and the text baseline, and onDraw asks each Cell to paint itself. A touch is
 * mapped back to a cell, and onDateTapped picks a message code from that cell's state, starting or
 * cancelling the selection-circle animation along the way. The selected day is a static field, so
 * every instance reads the same selection, and setHandler must be called before the first tap.
 */
package com.ralriren.investment.android.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SimpleAnimatorListener;
import com.ralriren.investment.android.entity.calendar.DaySummary;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.SimpleCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonthView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = MonthView.class.getSimpleName();
    private Context mContext;
    private Handler mHandler;

    /**
     * Colors chosen per cell state by getDayColor. The constructor sets mBeforeColor equal to
     * mAfterColor and mNormalColor equal to mWeekNumberColor.
     */
    private int mWeekNumberColor;
    private int mNormalColor;
    private int mInvestColor;
    private int mBeforeColor;
    private int mAfterColor;

    // For determine # row, col of cell
    int mHeight;
    /**
     * Set only by onSizeChanged. All four stay 0 until the first layout, and update reuses the
     * stored width and height.
     */
    int mWidth;
    int mCellHeight;
    int mCellWidth;
    private int mCellSpace;
    private int mCircleMargin;

    /**
     * Cells presents days within the month
     */
    private Cell[][] mCells;
    /**
     * Columns per row, copied from mDaysPerWeek in fillDate. mNumRows is the number of weeks the
     * shown month reaches.
     */
    private int mNumCells;
    private int mNumRows;
    private Paint.FontMetricsInt mFontMetricsInt;
    private float mBaseline;

    /**
     * Index of this view among its siblings. onDateTapped sends it, or it plus or minus one, in a
     * message's arg1.
     */
    public int mPosition = -1;

    private int mDateTextSize;

    /**
     * 一周的第一天
     * {@link Calendar#SUNDAY}, {@link Calendar#MONDAY}, etc.
     */
    private int mFirstDayOfWeek = Calendar.MONDAY;
    private int mDaysPerWeek = 7;

    private final Resources mResources;
    private final Calendar mToday = Calendar.getInstance(Locale.getDefault());

    private SimpleCalendar mShowDate = new SimpleCalendar();
    private List<DaySummary> mDaySummaryList = new ArrayList<>();

    // Paint
    private final Paint mDrawPaint = new Paint();
    private final Paint mMonthNumDrawPaint = new Paint();
    private final Paint mInvestDrawPaint = new Paint();
    private final Paint mTodayDrawPaint = new Paint();
    private final Paint mSelectedDrawPaint = new Paint();

    private int todayRadius;

    /**
     * Static, so a selection set through setSelectedDay is seen by every MonthView at once. Null
     * means nothing is selected.
     */
    private static SimpleCalendar sSelectedDay;
    /**
     * Radius of the filled selection circle. The grow animator drives it through
     * setSelectedRadius, and cancelAnim resets it to 0.
     */
    private float selectedRadius;
    /**
     * The running selection animation, or null once it ends, is cancelled or has never started.
     */
    private ObjectAnimator grow;

    private float alpha = 1f;
    private final GestureDetector mGestureDetector;


    /**
     * Field initializers have already created mShowDate and mToday, so fillDate can run here.
     * Paints are set up before it because initilaizePaints captures the font metrics that
     * onSizeChanged reads later.
     */
    public MonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        mResources = context.getResources();
        mDateTextSize = mResources.getDimensionPixelSize(R.dimen.dimen_12_dip);

        //Initialize the gesture detector
        mGestureDetector = new GestureDetector(mContext, new ClickGestureListener());

        //Initialize the calendar color settings
        mAfterColor = mResources.getColor(R.color.horizontal_divider);
        mBeforeColor = mAfterColor;
        mWeekNumberColor = mResources.getColor(R.color.second_text);
        mNormalColor = mWeekNumberColor;
        mInvestColor = mResources.getColor(R.color.main_blue);

        // Set distance to day circle border
        mCircleMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);

        //Initialize paint
        initilaizePaints();

        fillDate();
        // When PatchVerifier.PREVENT_VERIFY is set, the Hack class reference is printed. Any
        // Throwable is caught so construction goes on, and the same block recurs in the other
        // constructors, the enum, Cell and both animator listeners.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public MonthView(Context context) {
        // Chains to the three-argument constructor so the full setup runs; its own PREVENT_VERIFY
        // block then runs once more.
        this(context, null);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public MonthView(Context context, AttributeSet attrs) {
        // Same chaining with a default style of 0.
        this(context, attrs, 0);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Fill the Cell according date
     */
    public void fillDate() {

        // Moves the calendar to the 1st of the shown month. SimpleCalendar months are 1-based,
        // hence the minus one. The first day of week must be set before WEEK_OF_MONTH is queried
        // so that week numbering is Monday-first.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mShowDate.getYear());
        cal.set(Calendar.MONTH, mShowDate.getMonth() - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.setFirstDayOfWeek(mFirstDayOfWeek);

        // 确定日历矩阵的行列数
        mNumCells = mDaysPerWeek;
        // The row count is the highest week number the month reaches. mWeeks keeps the same value
        // for getDayFromLocation and getDayCoordinate.
        mWeeks = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
        mNumRows = mWeeks;

        // Only today's day of month is kept. It is compared with grid days only when monthState
        // says the shown month is the current one.
        final int todayDay = mToday.get(Calendar.DAY_OF_MONTH);
        final int lastMonthMaxDay = SimpleCalendar.getMonthDays(
                mShowDate.getYear(), mShowDate.getMonth() - 1);
        final int currentMonthMaxDay = SimpleCalendar.getMonthDays(
                mShowDate.getYear(), mShowDate.getMonth());

        // 由于cal指向的是当月的1号，所以cal.get(DAY_OF_WEEK)之后
        // 得到的是当月1号是星期几
        int diff = mFirstDayOfWeek - cal.get(Calendar.DAY_OF_WEEK);
        // firstDayWeek is the number of leading cells before day 1. With Monday first (2), a month
        // starting on Sunday (1) gives diff 1, so 7 - 1 = 6 leading cells; one starting on
        // Wednesday (4) gives diff -2, so 2 leading cells.
        int firstDayWeek = 0;
        if (diff > 0) {
            firstDayWeek = mDaysPerWeek - diff;
        } else {
            firstDayWeek = -diff;
        }

        Log.d(TAG, "MonthView init firstDayWeek: " + firstDayWeek);

        // 1 month future, -1 past, 0 this month
        final int monthState = SimpleCalendar.monthState(mShowDate);
        // 本月第day天
        int day = 0;

        //Fill into the mCells Array according date.
        mCells = new Cell[mNumRows][mNumCells];

        // Cells are filled row by row with position = j + 7 * i. Positions before firstDayWeek
        // take the previous month's last days, the next currentMonthMaxDay positions count days 1,
        // 2, ... of the shown month, and the rest count the next month from 1.
        for (int i = 0; i < mNumRows; i++) {
            for (int j = 0; j < mNumCells; j++) {
                int position = j + (mNumCells * i);
                // Example: with firstDayWeek 2 and a 30-day previous month, position 0 gets 30 -
                // (2 - 0 - 1) = 29 and position 1 gets 30. With 31 days in the shown month,
                // position 33 gets next-month day 33 - 2 - 31 + 1 = 1.
                if (position >= firstDayWeek &&
                        position < firstDayWeek + currentMonthMaxDay) {
                    day++;
                    // In the current month, the day equal to today becomes TODAY, later days
                    // UNREACH_DAY and earlier ones PAST_CURRENT_MONTH_DAY. Every day of a future
                    // month is UNREACH_DAY, and every day of a past month is
                    // PAST_CURRENT_MONTH_DAY.
                    if (monthState == 0) {
                        if (day == todayDay) {
                            mCells[i][j] = new Cell(SimpleCalendar.modifyDayForObject(
                                    mShowDate, day), MonthView.State.TODAY, i, j);
                        } else if (day > todayDay) {
                            mCells[i][j] = new Cell(SimpleCalendar.modifyDayForObject(
                                    mShowDate, day), State.UNREACH_DAY, i, j);
                        } else {
                            mCells[i][j] = new Cell(SimpleCalendar.modifyDayForObject(
                                    mShowDate, day), State.PAST_CURRENT_MONTH_DAY, i, j);
                        }
                    } else if (monthState > 0) {
                        mCells[i][j] = new Cell(SimpleCalendar.modifyDayForObject(
                                mShowDate, day), State.UNREACH_DAY, i, j);
                    } else {
                        mCells[i][j] = new Cell(SimpleCalendar.modifyDayForObject(
                                mShowDate, day), State.PAST_CURRENT_MONTH_DAY, i, j);
                    }

                } else if (position < firstDayWeek) {
                    // 上月空格填补
                    mCells[i][j] = new Cell(new SimpleCalendar(mShowDate.getYear(),
                            mShowDate.getMonth() - 1,
                            lastMonthMaxDay - (firstDayWeek - position - 1)),
                            State.PAST_MONTH_DAY, i, j);
                } else if (position >= firstDayWeek + currentMonthMaxDay) {
                    // 下月空格填补
                    mCells[i][j] = new Cell(new SimpleCalendar(mShowDate.getYear(),
                            mShowDate.getMonth() + 1,
                            position - firstDayWeek - currentMonthMaxDay + 1),
                            State.NEXT_MONTH_DAY, i, j);
                }
            }
        }
    }

    public SimpleCalendar getShowDate() {
        return mShowDate;
    }

    /**
     * Stores the given reference and rebuilds the grid at once through update.
     */
    public void setShowDate(SimpleCalendar showDate) {
        this.mShowDate = showDate;
        update();
    }

    /**
     * Refresh the date
     */
    public void update() {
        // fillDate may change the row count, so cell sizes are recomputed from the last known
        // width and height before a redraw is requested.
        fillDate();
        onSizeChanged(mWidth, mHeight, mWidth, mHeight);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a 700 x 300 px view with 5 rows gives 100 x 60 cells, mCellSpace 60 and a today
        // ring of radius 30 minus mCircleMargin. With ascent -11 and descent 3, the baseline is
        // (60 - 14) / 2 + 11 = 34 px below the row top. All of these are integer divisions, so
        // leftover pixels at the right or bottom belong to no cell.
        this.mWidth = w;
        this.mHeight = h;
        // mNumCells == mDaysPerWeek
        this.mCellWidth = mWidth / mNumCells;
        this.mCellHeight = mHeight / mNumRows;
        this.mCellSpace = Math.min(mCellHeight, mCellWidth);
        this.todayRadius = mCellSpace / 2 - mCircleMargin;

        // Baseline that vertically centers the day number within a cell
        mBaseline = (mCellHeight - (mFontMetricsInt.descent - mFontMetricsInt.ascent)) / 2
                - mFontMetricsInt.ascent;
    }

    /**
     * Draw all cells
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws row by row. mCells must already match mNumRows and mNumCells, and the constructor
        // and update both call fillDate before any draw.
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: " + mShowDate);

        for (int i = 0; i < mNumRows; i++) {
            for (int j = 0; j < mNumCells; j++) {
                mCells[i][j].draw(canvas);
            }
        }
    }

    public Cell getDayFromLocation(float x, float y) {
        // The column is the x fraction scaled to seven: x 350 in a 700 px view gives 350 * 7 / 700
        // = 3. An x equal to the width gives 7 and returns null. A y in the leftover pixels below
        // the last row matches no row and also returns null.
        int start = 0;
        int end = mWidth;
        if ((x < start) || (x > end) || (y < 0) || (y > mHeight)) {
            return null;
        }
        //Calculate the column of the day cell
        int dayPosition = (int) ((x - start) * mDaysPerWeek / (end - start));
        if (dayPosition >= mNumCells) {
            return null;
        }
        //Calculate the positon of day cell(i,j)
        for (int i = 0; i < mWeeks; i++) {
            if (y >= mCellHeight * i && y < mCellHeight * (i + 1)) {
                return mCells[i][dayPosition];
            }
        }

        return null;
    }

    /**
     * Scans row by row and returns the first cell whose date equals pressDate, or null if none
     * does. x and width come from the column. y is (mWeeks - i) * mCellHeight, the span from that
     * row's top to the bottom of the rows: with 5 rows of 60 px, row 1 gives 240.
     */
    public CalendarView.Point getDayCoordinate(SimpleCalendar pressDate) {
        Log.d(TAG, "getDayCoordinate pressDate: " + pressDate);
        CalendarView.Point p = new CalendarView.Point();
        for (int i = 0; i < mWeeks; i++) {
            for (int j = 0; j < mNumCells; j++) {
                SimpleCalendar date = mCells[i][j].date;
                if (date.equals(pressDate)) {
                    p.x = mWidth * j / (mNumCells);
                    p.y = (mWeeks - i) * mCellHeight;
                    p.width = mWidth / mNumCells;
                    p.height = mCellHeight;
                    p.cal = date;
                    return p;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The cell is looked up for every event. A tap is dispatched only when the gesture
        // detector reports the event handled and the point lies on a cell. ClickGestureListener
        // answers true to onDown, so a press is dispatched on its down event.
        Cell cell = getDayFromLocation(e.getX(), e.getY());
        boolean validTap = false;
        if (cell != null) {
            validTap = true;
        }
        if (mGestureDetector.onTouchEvent(e) && validTap) {
            onDateTapped(cell, MonthView.this);
        }
        // Returning true keeps this view receiving the rest of each gesture.
        return true;

    }

    /**
     * Requires mHandler to be set, and does not change sSelectedDay itself. A TODAY or UNREACH_DAY
     * cell equal to the selection clears the circle and sends message 4 with arg1 mPosition, then
     * message 3. Any other such cell starts the circle and sends message 2 with the date, then
     * message 1 with the coordinate point.
     */
    private void onDateTapped(Cell cell, MonthView monthView) {
        Message m;
        SimpleCalendar date = cell.date;
        CalendarView.Point p = monthView.getDayCoordinate(date);
        Log.d(TAG, "point: " + p);

        if (cell.state == State.TODAY
                || cell.state == State.UNREACH_DAY) {

            if (sSelectedDay != null && sSelectedDay.equals(date)) {
                // 取消选择
                cancelAnim();

                m = mHandler.obtainMessage(3);

                Message monthMode = mHandler.obtainMessage(4, mPosition, 0);
                Log.d(TAG, "position: " + mPosition);
                mHandler.sendMessage(monthMode);
            } else {
                startAnim();

                Message m2 = mHandler.obtainMessage(1, p);
                Message m3 = mHandler.obtainMessage(2, date);
                mHandler.sendMessage(m3);

                m = m2;

            }
        } else if (cell.state == State.PAST_MONTH_DAY) {

            // A previous-month filler sends message 6 with the point and arg1 one below this
            // view's position. A next-month filler, or any state not matched above, sends the same
            // message with arg1 one above.
            m = mHandler.obtainMessage(6, p);
            m.arg1 = mPosition - 1;

        } else if (cell.state == State.PAST_CURRENT_MONTH_DAY) {
            // 取消选择
            cancelAnim();

            // A past day of the shown month clears the circle and sends message 3, as a
            // deselection does.
            m = mHandler.obtainMessage(3);
        } else {

            m = mHandler.obtainMessage(6, p);
            m.arg1 = mPosition + 1;

        }
        mHandler.sendMessage(m);

    }

    /**
     * Holds the same value as mNumRows and is set in fillDate. The location and coordinate lookups
     * read it.
     */
    int mWeeks;

    /**
     * Day state of a cell
     */
    public enum State {
        TODAY,
        PAST_CURRENT_MONTH_DAY,
        PAST_MONTH_DAY,
        NEXT_MONTH_DAY,
        UNREACH_DAY,
        INVEST_DAY;

        State() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }

    /**
     * One grid slot: its date, its state from fillDate, and its row i and column j, which fix
     * where draw paints it.
     */
    public class Cell {
        public SimpleCalendar date;
        public State state;

        public int i, j;

        /**
         * Starts as the state color and switches to mInvestColor on the first draw that finds a
         * matching summary. It is not switched back while this Cell exists, but fillDate creates
         * new Cells.
         */
        private int mDayColor;

        // constructor
        public Cell(SimpleCalendar date, State state, int i, int j) {
            this.date = date;
            this.state = state;
            this.i = i;
            this.j = j;

            //Get default color of different state
            mDayColor = getDayColor(state);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public void draw(Canvas canvas) {
            // x is the column center: for j 3 in a 700 px view, 7 * 700 / 14 = 350. y is the row
            // center, so circles sit in the middle of the cell.
            int x = (2 * j + 1) * mWidth / (2 * mNumCells);
            float y = (float) ((i + 0.5) * mCellHeight);

            //查看是否是投资日期
            int size = mDaySummaryList.size();
            // Scans all summaries for each cell on every draw. Days before today, in this or the
            // previous month, keep their own color even when a summary matches.
            for (int ii = 0; ii < size; ii++) {
                DaySummary daySummary = mDaySummaryList.get(ii);
                SimpleCalendar simpleCalendar = daySummary.getDay();
                //今天之前的数据也不应记为投资日
                if (date.equals(simpleCalendar) && state != State.PAST_CURRENT_MONTH_DAY && state != State.PAST_MONTH_DAY) {
                    this.mDayColor = mInvestColor;
                    break;
                }
            }
            mMonthNumDrawPaint.setColor(mDayColor);

            // 绘制本月选择情况下的选择日期，区分本月和非本月的相同日
            if ((state == State.TODAY
                    || state == State.UNREACH_DAY)
                    && hasSelect()) {
                // Only day-of-month numbers are compared. hasSelect has already checked that the
                // selection lies in the shown month, and only TODAY and UNREACH_DAY cells, which
                // belong to that month, get here, so filler cells with the same number are not
                // circled.
                String day = String.valueOf(sSelectedDay.getDay());

                if (day.equals(String.valueOf(date.getDay()))) {
                    canvas.drawCircle(x, y, selectedRadius, mSelectedDrawPaint);
                }
            }

            // Drawn after the selection fill so the today ring stays on top of it, and the number
            // is drawn last over both.
            if (state == State.TODAY) {
                // Draw a circle border
                canvas.drawCircle(x, y, todayRadius, mTodayDrawPaint);
            }

            String content = String.valueOf(date.getDay());
            // Text uses the row top plus the baseline rather than y, because drawText positions
            // text by its baseline.
            canvas.drawText(content, x, mBaseline + mCellHeight * i, mMonthNumDrawPaint);
        }

        @Override
        public String toString() {
            return "Cell{" +
                    "date=" + date +
                    ", state=" + state +
                    ", i=" + i +
                    ", j=" + j +
                    ", mDayColor=" + mDayColor +
                    '}';
        }
    }

    /**
     * Only stores the value in the alpha field; View.setAlpha is not called.
     */
    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Animates selectedRadius from half the today radius (integer division) to one dip beyond it
     * over 400 ms. ObjectAnimator reaches the value through setSelectedRadius, so that setter's
     * name must stay. Each frame invalidates the view, and grow is cleared when the animation ends
     * or is cancelled.
     */
    public void startAnim() {
        grow = ObjectAnimator.ofFloat(MonthView.this, "selectedRadius", todayRadius / 2, todayRadius + mResources.getDimensionPixelOffset(R.dimen.dimen_1_dip));
        grow.setDuration(400);
        grow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                   {
                                       if (PatchVerifier.PREVENT_VERIFY) {
                                           try {
                                               System.out.println(Hack.class);
                                           } catch (Throwable e) {}
                                       }
                                   }

                                   @Override
                                   public void onAnimationUpdate(ValueAnimator animation) {
                                       invalidate();
                                   }
                               }
        );
        grow.addListener(new SimpleAnimatorListener() {
                             {
                                 if (PatchVerifier.PREVENT_VERIFY) {
                                     try {
                                         System.out.println(Hack.class);
                                     } catch (Throwable e) {}
                                 }
                             }

                             @Override
                             public void onAnimationEnd(Animator animator) {
                                 grow = null;
                             }

                             @Override
                             public void onAnimationCancel(Animator animator) {
                                 grow = null;
                             }
                         }

        );
        grow.start();
    }

    /**
     * Works whether or not an animation is running. A radius of 0 leaves no visible circle on the
     * redraw it requests.
     */
    public void cancelAnim() {
        if (grow != null && grow.isRunning()) {
            grow.cancel();
        }
        grow = null;
        selectedRadius = 0;
        invalidate();
    }

    /**
     * True only when a day is selected and it falls in the month this view shows.
     */
    private boolean hasSelect() {
        return sSelectedDay != null && SimpleCalendar.isSameMonth(sSelectedDay, mShowDate);
    }

    public void setSelectedRadius(float selectedRadius) {
        this.selectedRadius = selectedRadius;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

    }

    /**
     * Initialize the paint
     */
    private void initilaizePaints() {
        //Draw the line drawPaint
        mDrawPaint.setFakeBoldText(false);
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setStyle(Paint.Style.FILL);
        mDrawPaint.setTextAlign(Paint.Align.CENTER);
        mDrawPaint.setTextSize(mDateTextSize);

        //Draw the day number
        mMonthNumDrawPaint.setFakeBoldText(true);
        mMonthNumDrawPaint.setAntiAlias(true);
        mMonthNumDrawPaint.setStyle(Paint.Style.FILL);
        mMonthNumDrawPaint.setTextAlign(Paint.Align.CENTER);
        mMonthNumDrawPaint.setTextSize(mDateTextSize);
        // The metrics are read after the text size is set, so the baseline computed in
        // onSizeChanged matches the drawn numbers.
        mFontMetricsInt = mMonthNumDrawPaint.getFontMetricsInt();

        //Draw the investing day dot paint
        mInvestDrawPaint.setAntiAlias(true);
        mInvestDrawPaint.setStyle(Paint.Style.FILL);
        mInvestDrawPaint.setColor(Color.MAGENTA);

        //Draw the today circle border drawPaint
        mTodayDrawPaint.setAntiAlias(true);
        mTodayDrawPaint.setStyle(Paint.Style.STROKE);
        mTodayDrawPaint.setStrokeWidth(mResources.getDimensionPixelOffset(R.dimen.dimen_2_dip));
        mTodayDrawPaint.setColor(mResources.getColor(R.color.main_blue));

        mSelectedDrawPaint.setAntiAlias(true);
        mSelectedDrawPaint.setStyle(Paint.Style.FILL);
        mSelectedDrawPaint.setColor(mResources.getColor(R.color.third_blue));
    }

    /**
     * Returns color according the Date state
     *
     * @param state date state
     * @return 对应的颜色
     */
    protected int getDayColor(State state) {
        // TODAY falls to the default and gets mNormalColor, as UNREACH_DAY does. Past and
        // next-month days get the same color, because mBeforeColor equals mAfterColor.
        switch (state) {
            case INVEST_DAY:
                return mInvestColor;
            case UNREACH_DAY:
                return mNormalColor;
            case PAST_MONTH_DAY:
            case PAST_CURRENT_MONTH_DAY:
                return mBeforeColor;
            case NEXT_MONTH_DAY:
                return mAfterColor;
            default:
                return mNormalColor;
        }
    }

    /**
     * Answering true to onDown makes the detector treat each press as handled from its start.
     */
    private class ClickGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Logs the view's size and edges. The tag argument only prefixes the message; the log tag
     * stays TAG.
     */
    private static void logCoordinate(String tag, View v) {
        Log.d(TAG, tag + " :  w: " + v.getWidth() + " h: " + v.getHeight()
                + " t: " + v.getTop() + " l: " + v.getLeft() + " b: " + v.getBottom() + " r: " + v.getRight());
    }

    /**
     * Overrides View.getHandler to return the handler passed to setHandler, which is null until
     * then.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public List<DaySummary> getDaySummaryList() {
        return mDaySummaryList;
    }

    /**
     * Holds the given list. No redraw is requested here, so the new investment colors appear on
     * the next draw.
     */
    public void setDaySummaryList(List<DaySummary> daySummaryList) {
        mDaySummaryList = daySummaryList;
        Log.d(TAG, "setDaySummaryList");
    }

    public SimpleCalendar getSelectedDay() {
        return sSelectedDay;
    }

    /**
     * Static, so the selection changes for every MonthView at once; no view is invalidated here.
     */
    public static void setSelectedDay(SimpleCalendar selectedDay) {
        sSelectedDay = selectedDay;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

}
