/*
 * Stand-in for MPAndroidChart's LineChartRenderer: draws a line chart's data: each set's line and
 * fill, its circles (drawExtras calls drawCircles, which a subclass may override, using
 * drawCircle for one entry), the highlight lines and the values.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer {

    protected final LineChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChartRenderer(LineChart chart, ChartAnimator animator,
            ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mDensity = chart.getResources().getDisplayMetrics().density;
    }

    protected float dp(float value) {
        return value * mDensity;
    }

    /** Where an entry is drawn, its value scaled by the running animation. */
    protected PointF getPoint(Entry e) {
        return new PointF(mChart.getXPixel(e.getXIndex()),
                mChart.getYPixel(e.getVal() * mAnimator.getPhaseY()));
    }

    public void drawData(Canvas c) {
        LineData data = mChart.getData();
        YAxis axis = mChart.getAxisLeft();
        // The fill always reaches the y of zero, clamped to the left axis range; the library asks
        // the data set's fill formatter for that line.
        float base = mChart.getYPixel(
                Math.max(axis.getAxisMinimum(), Math.min(axis.getAxisMaximum(), 0f)));
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path line = new Path();
            PointF first = getPoint(set.getEntryForIndex(0));
            PointF last = first;
            line.moveTo(first.x, first.y);
            for (int k = 1; k < set.getEntryCount(); k++) {
                last = getPoint(set.getEntryForIndex(k));
                line.lineTo(last.x, last.y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(last.x, base);
                fill.lineTo(first.x, base);
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                // Fill alpha is fixed at 85 here; the library takes it from the data set's fill
                // alpha, whose default is 85.
                mRenderPaint.setAlpha(85);
                c.drawPath(fill, mRenderPaint);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            // Lines are always 1dp wide in this stub; the library uses the data set's line width.
            mRenderPaint.setStrokeWidth(dp(1f));
            mRenderPaint.setColor(set.getColor());
            c.drawPath(line, mRenderPaint);
        }
    }

    public void drawExtras(Canvas c) {
        drawCircles(c);
    }

    /** A circle at every entry of the sets that draw circles. */
    protected void drawCircles(Canvas c) {
        LineData data = mChart.getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.isDrawCirclesEnabled()) {
                for (int k = 0; k < set.getEntryCount(); k++) {
                    drawCircle(c, set, set.getEntryForIndex(k));
                }
            }
        }
    }

    /** The set's circle at one entry, with its hole when the set draws holes. */
    protected void drawCircle(Canvas c, ILineDataSet set, Entry e) {
        PointF p = getPoint(e);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(set.getCircleColor());
        c.drawCircle(p.x, p.y, dp(set.getCircleRadius()), mRenderPaint);
        if (set.isDrawCircleHoleEnabled()) {
            mRenderPaint.setColor(set.getCircleHoleColor());
            c.drawCircle(p.x, p.y, dp(set.getCircleHoleRadius()), mRenderPaint);
        }
    }

    /** Cross lines through each highlighted entry in its set's highlight colour. */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getData();
        RectF r = mViewPortHandler.getContentRect();
        for (Highlight h : indices) {
            Entry e = data.getEntryForHighlight(h);
            if (e == null) {
                continue;
            }
            PointF p = getPoint(e);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(dp(1f));
            mRenderPaint.setColor(data.getDataSetByIndex(h.getDataSetIndex()).getHighLightColor());
            c.drawLine(p.x, r.top, p.x, r.bottom, mRenderPaint);
            c.drawLine(r.left, p.y, r.right, p.y, mRenderPaint);
        }
    }

    /** Each value above its point, through the set's formatter. */
    public void drawValues(Canvas c) {
        LineData data = mChart.getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setTextAlign(Paint.Align.CENTER);
            mRenderPaint.setTextSize(dp(set.getValueTextSize()));
            mRenderPaint.setColor(set.getValueTextColor());
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                PointF p = getPoint(e);
                // Values sit a fixed 5dp above their point; in the library the offset grows with
                // the set's circle radius.
                c.drawText(mChart.formatValue(set, e, i), p.x, p.y - dp(5f), mRenderPaint);
            }
        }
    }
}
