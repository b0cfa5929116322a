package com.ralriren.investment.android.ui.investment;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Line renderer of the earnings chart: of each line's circles it draws only the one at the
 * selected x index, mCircleIndex.
 */
public class XjgLineChartRenderer extends LineChartRenderer {

    /** The x index of the point that gets its circle. */
    public int mCircleIndex;

    public XjgLineChartRenderer(LineChart chart, ChartAnimator animator,
                                ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void drawCircles(Canvas c) {
        LineData data = mChart.getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            Entry entry = set.getEntryForXIndex(mCircleIndex);
            if (entry != null) {
                drawCircle(c, set, entry);
            }
        }
    }
}
