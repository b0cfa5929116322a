/*
 * Turns a finger drag over a 3x3 grid of dots into an ordered list of the nine shared Cell
 * objects, and draws that list. onTouchEvent passes each touch point to detectAndAddHit. That
 * method maps the point to a cell with getHit, first adds any dot that was jumped over, and hands
 * each cell to addCell, which records it and calls the listener. When the finger lifts, the
 * listener gets a copy of the finished pattern. onDraw paints from the same state. mPattern and
 * mPatternDrawLookup must stay in step, and only addCell and resetPattern change them.
 */
package com.ralriren.investment.android.component.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws an unlock pattern by dragging from dot to dot.
 */
public class LockPatternView extends View {

    /**
     * Sets both rows and columns; the cell table, the hit scan, the lookup array and the pattern's
     * capacity (SIZE * SIZE = 9) all follow it.
     */
    private static final int SIZE = 3;
    /**
     * Part of a cell's side, centred on the dot, that counts as touching it.
     */
    private static final float HIT_FACTOR = 0.6f;

    private static final int COLOR_REGULAR = 0x99FFFFFF;
    private static final int COLOR_CORRECT = 0xFF2DA8F0;
    private static final int COLOR_WRONG = 0xFFF2483B;

    /**
     * One dot of the grid; there are only the nine shared instances.
     */
    public static final class Cell {
        /**
         * Filled once by the static block below, and of() only ever returns these, so cells can be
         * compared with == and a dot never has two objects.
         */
        private static final Cell[][] sCells = new Cell[SIZE][SIZE];

        static {
            for (int i = 0; i < SIZE; i++) {
                for (int j = 0; j < SIZE; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int mRow;
        private final int mColumn;

        private Cell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        public static Cell of(int row, int column) {
            if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
                throw new IllegalArgumentException("row " + row + ", column " + column);
            }
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + mRow + ",clmn=" + mColumn + ")";
        }
    }

    /**
     * How a finished pattern is shown: Correct in the normal colour, Wrong in red.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * onPatternStart fires when the first cell of a drag is added and onPatternCellAdded after
     * every cell. onPatternDetected fires when the finger lifts with at least one cell, and
     * onPatternCleared when a drag that had cells is cancelled. Each list passed is an
     * unmodifiable copy, so it stays valid after the view resets.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in drawing order; it holds at most nine, because a cell already marked in
     * mPatternDrawLookup is never added again.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(SIZE * SIZE);
    private final boolean[][] mPatternDrawLookup = new boolean[SIZE][SIZE];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    /**
     * True from the first added cell until the finger lifts or the pattern resets; onDraw extends
     * the path to the finger only while it is set.
     */
    private boolean mPatternInProgress;
    private boolean mInStealthMode;
    private boolean mEnableHapticFeedback = true;
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private float mSquareWidth;
    private float mSquareHeight;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(1.5f * density);
        mDotPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(4 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    /**
     * The next drag's first cell, or any reset, puts the mode back to Correct, so Wrong lasts only
     * until the user touches again.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * In stealth mode the drawn path and the touched dots stay hidden (except for a wrong
     * pattern).
     */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * addCell passes flags that ignore the view's and the system's own feedback settings, so this
     * flag alone decides whether a cell vibrates.
     */
    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    /**
     * Removes the shown pattern without telling the listener.
     */
    public void clearPattern() {
        resetPattern();
    }

    /**
     * Clears the list and the lookup together and returns to Correct mode. It never calls the
     * listener, so a caller that must report the clear does it itself, as ACTION_CANCEL does.
     */
    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        mPatternInProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Forces a square: the smaller side wins, and when one side measures 0 the other is used,
        // e.g. width 1080 and height 0 gives 1080 x 1080.
        int side = width == 0 ? height : (height == 0 ? width : Math.min(width, height));
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch starts from an empty pattern. The first cell is added only if the
                // touch lands in a dot's hit area; otherwise a later move adds it.
                resetPattern();
                detectAndAddHit(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points are the positions batched since the previous event; checking
                // them lets a fast swipe still catch a dot it crossed between two events.
                for (int i = 0, n = event.getHistorySize(); i < n; i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that hit no dot reports nothing. The pattern stays shown until the next
                // touch or clearPattern; clearing mPatternInProgress stops the path from following
                // the finger.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(Collections.unmodifiableList(
                                new ArrayList<>(mPattern)));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPatternInProgress) {
                    resetPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds the dot under (x, y) if it is new, after the dot it jumped over in a straight line
     * (a drag from a corner to the opposite corner of a side passes the middle one).
     */
    private void detectAndAddHit(float x, float y) {
        int row = getRowHit(y);
        int column = getColumnHit(x);
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
            return;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = row - last.getRow();
            int dColumn = column - last.getColumn();
            int gapRow = last.getRow();
            int gapColumn = last.getColumn();
            // A step of 2 along one axis moves the gap one cell toward the new cell, unless the
            // other axis moved by 1, since such a move has no middle dot. E.g. (0,0) to (2,2)
            // gives gap (1,1), (0,0) to (0,2) gives (0,1), and (0,0) to (2,1) leaves it at (0,0).
            if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
                gapRow += dRow > 0 ? 1 : -1;
            }
            if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
                gapColumn += dColumn > 0 ? 1 : -1;
            }
            // For adjacent or knight-like moves the gap is the last cell itself, already marked,
            // so nothing extra is added; a middle dot used earlier is also not added twice.
            if (!mPatternDrawLookup[gapRow][gapColumn]) {
                addCell(Cell.of(gapRow, gapColumn));
            }
        }
        addCell(Cell.of(row, column));
    }

    private void addCell(Cell cell) {
        // The first cell starts the drag: it sets the in-progress flag, resets the display mode
        // and tells the listener before the cell is recorded.
        if (mPattern.isEmpty()) {
            mPatternInProgress = true;
            mPatternDisplayMode = DisplayMode.Correct;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(Collections.unmodifiableList(
                    new ArrayList<>(mPattern)));
        }
    }

    private int getRowHit(float y) {
        return getHit(y - getPaddingTop(), mSquareHeight);
    }

    private int getColumnHit(float x) {
        return getHit(x - getPaddingLeft(), mSquareWidth);
    }

    /**
     * The hit area is the centred HIT_FACTOR share of each cell. With square 100 the hit size is
     * 60 and the ranges are 20..80, 120..180 and 220..280, so offset 90 gives -1 and offset 150
     * gives 1.
     */
    private static int getHit(float offset, float square) {
        float hitSize = square * HIT_FACTOR;
        for (int i = 0; i < SIZE; i++) {
            float hitStart = i * square + (square - hitSize) / 2f;
            if (offset >= hitStart && offset <= hitStart + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private float getCenterX(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterY(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
        // In stealth mode the selection and the path are hidden while the mode is Correct; a Wrong
        // pattern is always shown.
        boolean showTrail = !mInStealthMode || wrong;
        int color = wrong ? COLOR_WRONG : COLOR_CORRECT;
        // The ring radius is 30% of the smaller cell side, e.g. 27 px for 90 px cells; selected
        // dots are filled to a third of it (9 px), the others to a sixth (4.5 px).
        float radius = Math.min(mSquareWidth, mSquareHeight) * 0.3f;

        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                boolean selected = showTrail && mPatternDrawLookup[i][j];
                float cx = getCenterX(j);
                float cy = getCenterY(i);
                mRingPaint.setColor(selected ? color : COLOR_REGULAR);
                canvas.drawCircle(cx, cy, radius, mRingPaint);
                mDotPaint.setColor(selected ? color : COLOR_REGULAR);
                canvas.drawCircle(cx, cy, selected ? radius / 3f : radius / 6f, mDotPaint);
            }
        }

        if (showTrail && !mPattern.isEmpty()) {
            mPath.rewind();
            for (int i = 0, n = mPattern.size(); i < n; i++) {
                Cell cell = mPattern.get(i);
                float x = getCenterX(cell.getColumn());
                float y = getCenterY(cell.getRow());
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            if (mPatternInProgress) {
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            mPathPaint.setColor(color);
            // The alpha is set after setColor because setColor replaces the paint's alpha with the
            // colour's own.
            mPathPaint.setAlpha(0x99);
            canvas.drawPath(mPath, mPathPaint);
        }
    }
}
