/*
 * Stand-in for MPAndroidChart's YAxis: the value range of an axis, its labels and their
 * formatter.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("0.##");

    private float mCustomMin = Float.NaN;
    private float mCustomMax = Float.NaN;
    private boolean mStartAtZero = true;
    private int mLabelCount = 6;
    private boolean mDrawZeroLine;
    private YAxisValueFormatter mValueFormatter;
    private float mAxisMinimum;
    private float mAxisMaximum = 1f;

    /** Labels are always drawn outside the content, the only position callers use. */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setAxisMinValue(float min) {
        mCustomMin = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomMax = max;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    /** Labels are spread evenly from minimum to maximum whether or not force is set. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    /** This stand-in keeps no limit lines, so there is nothing to order. */
    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * Works out the axis range from the data range: set bounds win; otherwise it reaches 0 when
     * started at zero and leaves 10% room above the data.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = !Float.isNaN(mCustomMin) ? mCustomMin
                : mStartAtZero ? Math.min(0f, dataMin) : dataMin;
        float max = !Float.isNaN(mCustomMax) ? mCustomMax
                : mStartAtZero ? Math.max(0f, dataMax) : dataMax;
        if (Float.isNaN(mCustomMax)) {
            max += (max - min) * 0.1f;
        }
        if (max <= min) {
            max = min + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public float[] getLabelValues() {
        float[] values = new float[mLabelCount];
        float step = (mAxisMaximum - mAxisMinimum) / (mLabelCount - 1);
        for (int i = 0; i < mLabelCount; i++) {
            values[i] = mAxisMinimum + step * i;
        }
        return values;
    }

    public String getFormattedLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this)
                : DEFAULT_FORMAT.format(value);
    }
}
