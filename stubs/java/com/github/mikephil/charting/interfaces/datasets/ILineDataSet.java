/*
 * Stand-in for MPAndroidChart's ILineDataSet: what the line renderer reads from a line data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    int getCircleColor();

    int getCircleHoleColor();

    /** In dp. */
    float getCircleRadius();

    /** In dp. */
    float getCircleHoleRadius();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getHighLightColor();
}
