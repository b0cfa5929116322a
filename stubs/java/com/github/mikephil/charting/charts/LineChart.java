/*
 * Stand-in for MPAndroidChart's LineChart: keeps its line data and has its LineChartRenderer draw
 * the lines, circles, highlights and values, points spread evenly across the width.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.LineChartRenderer;

public class LineChart extends BarLineChartBase<LineData> {

    private LineChartRenderer mRenderer;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setRenderer(LineChartRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    public float getXPixel(float xIndex) {
        RectF r = mViewPortHandler.getContentRect();
        int count = mData.getXValCount();
        return count <= 1 ? r.centerX() : r.left + xIndex * r.width() / (count - 1);
    }

    @Override
    protected int getXIndexAt(float x) {
        RectF r = mViewPortHandler.getContentRect();
        int count = mData.getXValCount();
        int index = count <= 1 ? 0 : Math.round((x - r.left) / (r.width() / (count - 1)));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void drawData(Canvas canvas) {
        mRenderer.drawData(canvas);
        mRenderer.drawExtras(canvas);
        if (mHighlightEnabled && mIndicesToHighlight != null) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mRenderer.drawValues(canvas);
    }
}
