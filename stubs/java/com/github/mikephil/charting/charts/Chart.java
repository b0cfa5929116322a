/*
 * Stand-in for MPAndroidChart's Chart: the base chart view. It keeps the data, the animator, the
 * highlighted values, the marker and the selection listener, and draws the no-data text, the
 * markers and the description around what a subclass draws.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {

    /**
     * Always one decimal, unlike MPAndroidChart, whose default formatter picks the number of
     * decimals from the data's value range.
     */
    private static final DecimalFormat DEFAULT_VALUE_FORMAT = new DecimalFormat("0.0");

    protected T mData;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Highlight[] mIndicesToHighlight;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightEnabled = true;
    private final Legend mLegend = new Legend();
    private final float mDensity;
    private OnChartValueSelectedListener mSelectionListener;
    private MarkerView mMarkerView;
    private String mDescription = "";
    private String mNoDataText = "No chart data available.";

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
    }

    /**
     * Null is stored here and brings back the no-data text, unlike MPAndroidChart, which logs and
     * ignores a null data object.
     */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Re-reads the data's value range and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis, Easing.EasingOption.Linear);
    }

    /** Highlights these values (null clears) without telling the selection listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    /**
     * Highlights h, or clears the highlight when h is null or points at no entry, and with
     * callListener tells the selection listener, as a touch does.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = mData == null ? null : mData.getEntryForHighlight(h);
        mIndicesToHighlight = e == null ? null : new Highlight[] {h};
        if (callListener && mSelectionListener != null) {
            if (e == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
            }
        }
        invalidate();
    }

    /** The text drawn for an entry's value: the set's formatter, or one decimal. */
    public String formatValue(IDataSet set, Entry e, int dataSetIndex) {
        ValueFormatter formatter = set.getValueFormatter();
        return formatter != null
                ? formatter.getFormattedValue(e.getVal(), e, dataSetIndex, mViewPortHandler)
                : DEFAULT_VALUE_FORMAT.format(e.getVal());
    }

    protected float dp(float value) {
        return value * mDensity;
    }

    /** Draws the data and whatever surrounds it; mData holds at least one entry. */
    protected abstract void drawChart(Canvas canvas);

    /** Where the marker for e points, or null for no marker. */
    protected PointF getMarkerPosition(Entry e, Highlight h) {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        drawChart(canvas);
        if (mMarkerView != null && mHighlightEnabled && mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = mData.getEntryForHighlight(h);
                PointF pos = e == null ? null : getMarkerPosition(e, h);
                if (pos != null && mViewPortHandler.isInBounds(pos.x, pos.y)) {
                    mMarkerView.draw(canvas, e, h, pos.x, pos.y);
                }
            }
        }
        if (!TextUtils.isEmpty(mDescription)) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setTextSize(dp(9f));
            mTextPaint.setColor(Color.BLACK);
            canvas.drawText(mDescription, getWidth() - dp(10f), getHeight() - dp(10f),
                    mTextPaint);
        }
    }
}
