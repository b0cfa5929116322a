/*
 * Stand-in for MPAndroidChart's ViewPortHandler: the chart's size and the content rectangle that
 * the data is drawn in (the chart less the room its axis labels take).
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight,
            float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight,
                mChartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public boolean isInBounds(float x, float y) {
        return x >= mContentRect.left && x <= mContentRect.right && y >= mContentRect.top
                && y <= mContentRect.bottom;
    }
}
