/*
 * Lets a chart fetch the item it should draw at an index.
 */
package com.ralriren.investment.android.common;

import com.ralriren.investment.android.entity.chart.ChartItem;

public interface ChartData {
  ChartItem getData(int index);
}
