/*
 * Stand-in for MPAndroidChart's BarDataSet: bar entries and the share of each bar's slot left
 * empty.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    /** The empty share of a bar's slot, 0..1. */
    public float getBarSpace() {
        return mBarSpace;
    }
}
