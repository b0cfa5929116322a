package com.ralriren.investment.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A pie chart whose slices stand apart: each is moved out from the centre, along the middle of
 * its arc, by the translate distance.
 */
public class MyPieChart extends PieChart {

    private int mTranslateDistance;

    public MyPieChart(Context context) {
        this(context, null);
    }

    public MyPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * @param distance in pixels
     */
    public void setTranslateDistance(int distance) {
        mTranslateDistance = distance;
        invalidate();
    }

    @Override
    protected void drawSlice(Canvas canvas, RectF box, float startAngle, float sweepAngle,
                             Paint paint) {
        RectF moved = new RectF(box);
        if (sweepAngle < 360f) {
            double mid = Math.toRadians(startAngle + sweepAngle / 2f);
            moved.offset((float) Math.cos(mid) * mTranslateDistance,
                    (float) Math.sin(mid) * mTranslateDistance);
        }
        super.drawSlice(canvas, moved, startAngle, sweepAngle, paint);
    }
}
