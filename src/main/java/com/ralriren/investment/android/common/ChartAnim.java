/*
 * Contract for a chart animation: start it and ask whether it is running.
 */
package com.ralriren.investment.android.common;

public interface ChartAnim {

  void show();

  boolean isAnimRunning();
}
