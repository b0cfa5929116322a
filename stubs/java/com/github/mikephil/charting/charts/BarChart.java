/*
 * Stand-in for MPAndroidChart's BarChart: keeps its bar data and draws plain bars, grouped by x
 * index, with their values through the data set's formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawBarShadow;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws a grey column behind each bar, the full height of the chart. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Each x index gets a group: one bar width per data set plus the group space. */
    private float groupWidth() {
        return Math.max(1, mData.getDataSetCount()) + mData.getGroupSpace();
    }

    private float barWidth() {
        int count = Math.max(1, mData.getXValCount());
        return mViewPortHandler.getContentRect().width() / (count * groupWidth());
    }

    @Override
    public float getXPixel(float xIndex) {
        return mViewPortHandler.getContentRect().left
                + (xIndex * groupWidth() + groupWidth() / 2f) * barWidth();
    }

    @Override
    protected int getXIndexAt(float x) {
        int index = (int) ((x - mViewPortHandler.getContentRect().left)
                / (groupWidth() * barWidth()));
        return Math.max(0, Math.min(mData.getXValCount() - 1, index));
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        float unit = barWidth();
        float min = mAxisLeft.getAxisMinimum();
        float base = getYPixel(Math.max(min, Math.min(mAxisLeft.getAxisMaximum(), 0f)));
        for (int j = 0; j < mData.getDataSetCount(); j++) {
            BarDataSet set = mData.getDataSetByIndex(j);
            float gap = set.getBarSpace() * unit / 2f;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            for (int k = 0; k < set.getEntryCount(); k++) {
                BarEntry e = set.getEntryForIndex(k);
                float x = r.left + (e.getXIndex() * groupWidth() + mData.getGroupSpace() / 2f + j)
                        * unit;
                // The shadow colour is fixed here, while MPAndroidChart takes it from each data
                // set's bar shadow colour.
                if (mDrawBarShadow) {
                    mBarPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(x + gap, r.top, x + unit - gap, r.bottom, mBarPaint);
                }
                float top = getYPixel(e.getVal() * mAnimator.getPhaseY());
                mBarPaint.setColor(set.getColor(k));
                canvas.drawRect(x + gap, Math.min(top, base), x + unit - gap, Math.max(top, base),
                        mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(set.getValueTextColor());
                    canvas.drawText(formatValue(set, e, j), x + unit / 2f,
                            Math.min(top, base) - dp(4f), mTextPaint);
                }
            }
        }
    }
}
