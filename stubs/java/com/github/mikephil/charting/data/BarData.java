/*
 * Stand-in for MPAndroidChart's BarData: bar data sets and the space between groups of bars.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    private float mGroupSpace = 0.8f;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public void setGroupSpace(float percent) {
        mGroupSpace = percent / 100f;
    }

    /** The space between groups in bar widths; a single set forms no groups, so it has none. */
    public float getGroupSpace() {
        return mDataSets.size() <= 1 ? 0f : mGroupSpace;
    }
}
