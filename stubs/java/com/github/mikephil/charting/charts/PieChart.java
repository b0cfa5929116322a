/*
 * Stand-in for MPAndroidChart's PieChart: keeps its pie data and draws plain slices (a ring when
 * the hole is on) from the top, clockwise, each swept by the running animation; a highlighted
 * slice moves out by its set's selection shift. Subclasses may change how one slice is drawn by
 * overriding drawSlice.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBox = new RectF();
    private boolean mDrawHole = true;
    private boolean mDrawSliceText = true;
    private float mHoleRadiusPercent = 50f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** Percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** This stand-in draws no translucent ring around the hole. */
    public void setTransparentCircleRadius(float percent) {
    }

    /** This stand-in keeps no centre text, so there is none to draw. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** This stand-in does not turn the pie by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Writes each slice's x label on it. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** The square the pie is drawn in, as of the last draw. */
    public RectF getCircleBox() {
        return mCircleBox;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float shiftRoom = dp(set.getSelectionShift());
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(5f) - shiftRoom;
        mCircleBox.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        float sum = 0f;
        for (int k = 0; k < set.getEntryCount(); k++) {
            sum += Math.abs(set.getEntryForIndex(k).getVal());
        }
        if (sum <= 0f || radius <= 0f) {
            return;
        }
        float angle = 270f;
        for (int k = 0; k < set.getEntryCount(); k++) {
            Entry e = set.getEntryForIndex(k);
            float sweep = Math.abs(e.getVal()) / sum * 360f * mAnimator.getPhaseY();
            double mid = Math.toRadians(angle + sweep / 2f);
            RectF box = new RectF(mCircleBox);
            if (isHighlighted(e.getXIndex())) {
                box.offset((float) Math.cos(mid) * shiftRoom, (float) Math.sin(mid) * shiftRoom);
            }
            mSlicePaint.setColor(set.getColor(k));
            drawSlice(canvas, box, angle, sweep, mSlicePaint);
            float textRadius = mDrawHole ? radius * (1f + mHoleRadiusPercent / 100f) / 2f
                    : radius * 0.7f;
            float tx = box.centerX() + (float) Math.cos(mid) * textRadius;
            float ty = box.centerY() + (float) Math.sin(mid) * textRadius;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(formatValue(set, e, 0), tx, ty, mTextPaint);
                ty += mTextPaint.getTextSize();
            }
            if (mDrawSliceText && e.getXIndex() < mData.getXVals().size()) {
                canvas.drawText(mData.getXVals().get(e.getXIndex()), tx, ty, mTextPaint);
            }
            angle += sweep;
        }
    }

    private boolean isHighlighted(int xIndex) {
        if (!mHighlightEnabled || mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }

    /** One slice in box from startAngle (degrees, clockwise from 3 o'clock), cut by the hole. */
    protected void drawSlice(Canvas canvas, RectF box, float startAngle, float sweepAngle,
            Paint paint) {
        float inner = box.width() / 2f * mHoleRadiusPercent / 100f;
        RectF hole = new RectF(box.centerX() - inner, box.centerY() - inner,
                box.centerX() + inner, box.centerY() + inner);
        Path path = new Path();
        if (sweepAngle >= 360f) {
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addOval(box, Path.Direction.CW);
            if (mDrawHole) {
                path.addOval(hole, Path.Direction.CW);
            }
        } else if (mDrawHole) {
            path.arcTo(box, startAngle, sweepAngle, true);
            path.arcTo(hole, startAngle + sweepAngle, -sweepAngle);
            path.close();
        } else {
            path.moveTo(box.centerX(), box.centerY());
            path.arcTo(box, startAngle, sweepAngle);
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
