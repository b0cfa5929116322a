/*
 * Compares two rates as two bars, yellow then white, with the rates also written as text beneath
 * the chart. Like the earnings chart, it reads an AprBarItem from the host activity by index or
 * from saved state, and refreshData reloads it and rebuilds the chart. Here the BarChart is built
 * in code and added to the parentLayout frame. Only the first two DayItem entries of the chart
 * data are used, so the list must hold at least two.
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.chart.AprBarItem;
import com.ralriren.investment.android.entity.chart.DayItem;

import java.util.ArrayList;
import java.util.List;

public class AprBarChartFragment extends ChartFragment {
	private static final String TAG = AprBarChartFragment.class
	        .getSimpleName();

	/**
	 * Bar colours in entry order: the first bar gets the yellow, the second the white.
	 */
	public final static int[] VORDIPLOM_COLORS = { Color.rgb(255, 206, 84),
	        Color.rgb(255, 255, 255) };

	private BarChart mChart;

	/**
	 * fragment数据
	 */
	private AprBarItem data;

	/**
	 * 资源文件
	 */
	private Resources mResources;

	/**
	 * fragment 构建
	 * 
	 * @param index
	 *            数据索引
	 */
	public static Fragment newInstance(int index) {
		Fragment f = new AprBarChartFragment();

		Bundle b = new Bundle();
		b.putInt("index", index);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mResources = getResources();

		if (savedInstanceState == null) {
			data = (AprBarItem) mActivity.getData(this.mIndex);
		} else {
			data = savedInstanceState.getParcelable("data");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("data", data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_apr_bar, container, false);
		TextView titleTextView = (TextView) v.findViewById(R.id.title);
		titleTextView.setText(data.getTitle());

		// Created in code rather than found in the layout; it is added to parentLayout below,
		// before refreshData sets its data.
		mChart = new BarChart(getActivity());

		mChart.setDescription("");
		mChart.setHighlightEnabled(false);
		mChart.setDrawGridBackground(false);
		mChart.setDrawBarShadow(false);
		mChart.setPinchZoom(false);
		mChart.setTouchEnabled(false);
		mChart.setScaleEnabled(false);
		// 禁止触摸
		mChart.setOnTouchListener(null);

		// 获取legend对象
		Legend legend = mChart.getLegend();
		// 将legend对象设置为不可见
		legend.setEnabled(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);
		xAxis.setTextSize(10);
		xAxis.setTextColor(mResources.getColor(R.color.white));
		xAxis.setAxisLineColor(mResources.getColor(R.color.white_20));
		xAxis.setAxisLineWidth(1);
		xAxis.setGridColor(mResources.getColor(R.color.white_20));
		xAxis.setDrawLabels(false);

		YAxisValueFormatter emptyValueFormatter = new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				return AppHelper.formatPercent((long)(value * 100))
						+ "%";
			}
		};

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setEnabled(false);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setAxisMinValue(0f);
		rightAxis.setDrawGridLines(true);
		rightAxis.setLabelCount(4, false);
		rightAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
		rightAxis.setStartAtZero(true);
		rightAxis.setDrawAxisLine(false);
		rightAxis.setGridColor(mResources.getColor(R.color.white_20));
		rightAxis.setTextColor(mResources.getColor(R.color.white));
		rightAxis.setTextSize(10);
		rightAxis.setValueFormatter(emptyValueFormatter);

		FrameLayout parent = (FrameLayout) v.findViewById(R.id.parentLayout);// 获取到布局
		parent.addView(mChart);
		refreshData();
		
		TextView leftBottomTextView = (TextView) v
		        .findViewById(R.id.left_bottom_value);
		TextView rightBottomTextView = (TextView) v
		        .findViewById(R.id.right_bottom_value);
		List<DayItem> itemList = data.getChartData();
		// Indexes 0 and 1 throw IndexOutOfBoundsException if the chart data has fewer than two
		// items.
		DayItem leftItem = itemList.get(0);
		DayItem rightItem = itemList.get(1);
		leftBottomTextView.setText(AppHelper.formatAmount(leftItem
		        .getRatio()));
		rightBottomTextView.setText(AppHelper.formatAmount(rightItem
		        .getRatio()));
		// Both values share one pixel text size from computeText, so they stay the same size.
		int size = computeText(getActivity(), leftItem.getRatio(),
		        rightItem.getRatio());
		leftBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
		        size);
		rightBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
		        size);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		show();
	}

	@Override
	public void show() {
		mChart.animateY(1000);
	}

	protected BarData generateBarData() {
		final List<DayItem> itemList = this.data.getChartData();

		final DayItem leftItem = itemList.get(0);
		final DayItem rightItem = itemList.get(1);
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add(leftItem.getName());
		xVals.add(rightItem.getName());

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		// Ratios are plotted as they are, without the division by 100 used for earnings, at x
		// positions 0 and 1.
		yVals1.add(new BarEntry((float) leftItem.getRatio(), 0));
		yVals1.add(new BarEntry((float) rightItem.getRatio(), 1));

		BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
		// 设置bar宽度
		set1.setBarSpacePercent(35f);
		set1.setColors(VORDIPLOM_COLORS);
		set1.setDrawValues(true); // 设置显示值
		set1.setValueTextSize(14f);
		set1.setValueTextColor(mResources.getColor(R.color.white));

		ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
		sets.add(set1);

		BarData data = new BarData(xVals, sets);
		// These BarData calls apply to every data set, so they replace set1's 14f text size and
		// turn its drawn values back off.
		data.setValueTextSize(12f);
		data.setDrawValues(false);
		data.setGroupSpace(80f);
		data.setValueTextColor(mResources.getColor(R.color.white));
		return data;
	}

	@Override
	protected void refreshData() {
		// Always reloads from the host activity, which replaces any data restored from saved
		// state.
		data = (AprBarItem) mActivity.getData(this.mIndex);
		BarData barData = generateBarData();
		mChart.setData(barData);
		show();
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

}
