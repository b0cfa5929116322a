/*
 * Stand-in for MPAndroidChart's BarLineChartBase: the x axis and the two y axes of bar and line
 * charts. It maps values to pixels, draws the grid, axis lines and labels (through the axis
 * formatters) around the data, and hands touches to a ChartTouchListener. It never zooms.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ChartTouchListener mChartTouchListener = new ChartTouchListener(this);
    private OnChartGestureListener mGestureListener;
    private boolean mDrawGridBackground = true;
    private boolean mDragEnabled = true;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** This stand-in never zooms, so the zoom switches change nothing. */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * In MPAndroidChart these scale setters switch pinch or axis scaling on and off; here each one
     * drops its argument.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /** Pixel x of an x index: the point of a line, the middle of a bar group. */
    public abstract float getXPixel(float xIndex);

    /** The x index at a pixel x. */
    protected abstract int getXIndexAt(float x);

    /** Draws the data sets inside the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    /** Pixel y of a value on the left axis, which the data is plotted against. */
    public float getYPixel(float value) {
        return getYPixel(mAxisLeft, value);
    }

    private float getYPixel(YAxis axis, float value) {
        RectF r = mViewPortHandler.getContentRect();
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return r.bottom - (value - axis.getAxisMinimum()) / range * r.height();
    }

    /** The pixel position of an entry's value. */
    public PointF getPosition(Entry e) {
        return new PointF(getXPixel(e.getXIndex()), getYPixel(e.getVal()));
    }

    /** The highlight for a touch: the x index under it, in the set whose value lies nearest. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getXValCount() == 0) {
            return null;
        }
        int xIndex = getXIndexAt(x);
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            Entry e = mData.getDataSetByIndex(i).getEntryForXIndex(xIndex);
            float distance = e == null ? Float.MAX_VALUE : Math.abs(getYPixel(e.getVal()) - y);
            if (e != null && distance <= bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best < 0 ? null : new Highlight(xIndex, best);
    }

    @Override
    protected PointF getMarkerPosition(Entry e, Highlight h) {
        return new PointF(getXPixel(e.getXIndex()),
                getYPixel(e.getVal() * mAnimator.getPhaseY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        return mChartTouchListener.onTouch(this, event);
    }

    /**
     * No legend or description text is drawn here, unlike MPAndroidChart, which renders both after
     * the data and axes.
     */
    @Override
    protected void drawChart(Canvas canvas) {
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        float left = dp(5f) + labelRoom(mAxisLeft);
        float right = dp(5f) + labelRoom(mAxisRight);
        float top = dp(5f);
        float bottom = dp(5f);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            setTextStyle(mXAxis.getTextSize(), mXAxis.getTextColor());
            float room = mTextPaint.getTextSize() + dp(4f);
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += room;
            } else {
                top += room;
            }
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        RectF r = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            mTextPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(r, mTextPaint);
        }
        drawYAxis(canvas, mAxisLeft, true, false);
        drawYAxis(canvas, mAxisRight, false, false);
        drawXAxis(canvas, false);
        drawData(canvas);
        drawYAxis(canvas, mAxisLeft, true, true);
        drawYAxis(canvas, mAxisRight, false, true);
        drawXAxis(canvas, true);
    }

    private float labelRoom(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        setTextStyle(axis.getTextSize(), axis.getTextColor());
        float widest = 0f;
        for (float v : axis.getLabelValues()) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        return widest + dp(5f);
    }

    private void setTextStyle(float sizeDp, int color) {
        mTextPaint.setTextSize(dp(sizeDp));
        mTextPaint.setColor(color);
    }

    /** Grid lines first (behind the data), then the axis line and labels. */
    private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft, boolean labels) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        if (!labels) {
            mLinePaint.setStrokeWidth(dp(1f));
            mLinePaint.setColor(axis.getGridColor());
            if (axis.isDrawGridLinesEnabled()) {
                mLinePaint.setPathEffect(axis.getGridDashPathEffect());
                for (float v : axis.getLabelValues()) {
                    float y = getYPixel(axis, v);
                    canvas.drawLine(r.left, y, r.right, y, mLinePaint);
                }
                mLinePaint.setPathEffect(null);
            }
            if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() < 0
                    && axis.getAxisMaximum() > 0) {
                float y = getYPixel(axis, 0f);
                canvas.drawLine(r.left, y, r.right, y, mLinePaint);
            }
            return;
        }
        float x = isLeft ? r.left : r.right;
        if (axis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(axis.getAxisLineColor());
            mLinePaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            canvas.drawLine(x, r.top, x, r.bottom, mLinePaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            setTextStyle(axis.getTextSize(), axis.getTextColor());
            mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float textX = isLeft ? x - dp(5f) : x + dp(5f);
            for (float v : axis.getLabelValues()) {
                canvas.drawText(axis.getFormattedLabel(v), textX,
                        getYPixel(axis, v) + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, boolean labels) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        int count = mData.getXValCount();
        setTextStyle(mXAxis.getTextSize(), mXAxis.getTextColor());
        int skip = mXAxis.getLabelsToSkip();
        if (skip < 0) {
            // Leaves room for the widest label plus the set number of characters between labels.
            float widest = 0f;
            for (String label : mData.getXVals()) {
                widest = Math.max(widest, mTextPaint.measureText(label));
            }
            float needed = widest + mXAxis.getSpaceBetweenLabels() * mTextPaint.measureText("h");
            float slot = count > 1 ? Math.abs(getXPixel(1) - getXPixel(0)) : r.width();
            skip = slot <= 0 ? 0 : Math.max(0, (int) Math.ceil(needed / slot) - 1);
        }
        if (!labels) {
            if (mXAxis.isDrawGridLinesEnabled()) {
                mLinePaint.setStrokeWidth(dp(1f));
                mLinePaint.setColor(mXAxis.getGridColor());
                for (int i = 0; i < count; i += skip + 1) {
                    canvas.drawLine(getXPixel(i), r.top, getXPixel(i), r.bottom, mLinePaint);
                }
            }
            return;
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            float y = bottom ? r.bottom : r.top;
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            mLinePaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            canvas.drawLine(r.left, y, r.right, y, mLinePaint);
        }
        if (mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float y = bottom ? r.bottom + dp(4f) + mTextPaint.getTextSize() : r.top - dp(4f);
            for (int i = 0; i < mData.getXVals().size(); i += skip + 1) {
                canvas.drawText(mData.getXVals().get(i), getXPixel(i), y, mTextPaint);
            }
        }
    }
}
