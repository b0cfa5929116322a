/*
 * Shows earnings as a white bar chart with one bar per day, the first and last dates beneath it,
 * and two totals along the bottom. Its AlreadyEarnBarItem comes from the hosting activity through
 * getData(mIndex), or from the saved state after recreation. refreshData reloads the item and
 * rebuilds the chart. generateBarData turns the daily amounts into bar entries and shows or hides
 * a no-data hint. A tap on the layout opens MyMoneyActivity, while the chart itself takes no touch
 * input and its bars rise in a one-second animation.
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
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
import com.ralriren.investment.android.entity.chart.AlreadyEarnBarItem;
import com.ralriren.investment.android.entity.chart.DayItem;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;

import java.util.ArrayList;
import java.util.List;

public class AlreadyEarnBarChartFragment extends ChartFragment implements
        View.OnClickListener {
	private static final String TAG = AlreadyEarnBarChartFragment.class
	        .getSimpleName();

	private BarChart mChart;

	/**
	 * fragment数据
	 */
	private AlreadyEarnBarItem data;

	/**
	 * 资源文件
	 */
	private Resources mResources;
	private TextView mNoDataHintTextView;

	/**
	 * fragment 构建
	 * 
	 * @param index
	 *            数据索引
	 */
	public static Fragment newInstance(int index) {
		// Creates the fragment and stores its data position in the arguments under "index".
		Fragment f = new AlreadyEarnBarChartFragment();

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
			// On first creation the data comes from the host activity; after recreation it comes
			// from the Parcelable saved in onSaveInstanceState.
			data = (AlreadyEarnBarItem) mActivity.getData(this.mIndex);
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
		View v = inflater
		        .inflate(R.layout.fragment_already_earn_bar, container, false);
		TextView titleTextView = (TextView) v.findViewById(R.id.title);
		titleTextView.setText(data.getTitle());
		
		mNoDataHintTextView = (TextView) v.findViewById(R.id.no_data_hint);
		
		// Taken before refreshData reloads data, so the date labels below are read from this list.
		List<DayItem> itemList = data.getChartData();
		
		mChart = (BarChart) v.findViewById(R.id.bar_chart);

		mChart.setDescription("");
		mChart.setHighlightEnabled(false);
		mChart.setDrawGridBackground(false);
		mChart.setDrawBarShadow(false);
		mChart.setPinchZoom(false);
		mChart.setTouchEnabled(false);
		mChart.setScaleEnabled(false);

		// 获取legend对象
		Legend legend = mChart.getLegend();
		// 将legend对象设置为不可见
		legend.setEnabled(false);
		mChart.setOnClickListener(this);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);
		xAxis.setTextSize(10);
		xAxis.setTextColor(mResources.getColor(R.color.white));
		xAxis.setAxisLineColor(mResources.getColor(R.color.white_20));
		xAxis.setAxisLineWidth(1);
		xAxis.setGridColor(mResources.getColor(R.color.white_20));
		// X-axis labels are off; the first and last dates appear in separate text views instead.
		xAxis.setDrawLabels(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setAxisMinValue(0f);
		leftAxis.setStartAtZero(true);
		leftAxis.setLabelCount(4, false);
		leftAxis.setEnabled(false);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setAxisMinValue(0f);
		rightAxis.setDrawGridLines(true);
		rightAxis.setLabelCount(4, false);
		rightAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
		rightAxis.setStartAtZero(true);
		rightAxis.setTextColor(mResources.getColor(R.color.white));
		rightAxis.setDrawAxisLine(false);
		rightAxis.setGridColor(mResources.getColor(R.color.white_20));
		rightAxis.setValueFormatter(new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				// Right-axis labels go through AppHelper.formatAmount, the same formatter used for
				// the totals.
				return AppHelper.formatAmount(value);
			}
		});

		FrameLayout parent = (FrameLayout) v.findViewById(R.id.parentLayout);// 获取到布局
		parent.setOnClickListener(this); // 布局的那一方加点击监听器
		// Building the chart data also decides whether the no-data hint is visible, so
		// mNoDataHintTextView has to be found before this call.
		refreshData();
		
		TextView firstDateTextView = (TextView) v.findViewById(R.id.first_date);
		TextView lastDateTextView = (TextView) v.findViewById(R.id.last_date);
		// With an empty list, the date views keep their layout text.
		if (itemList.size() > 0) {
			firstDateTextView.setText(itemList.get(0).getDay());
			lastDateTextView
			        .setText(itemList.get(itemList.size() - 1).getDay());
		}

		TextView leftBottomTextView = (TextView) v
		        .findViewById(R.id.left_bottom_value);
		TextView rightBottomTextView = (TextView) v
		        .findViewById(R.id.right_bottom_value);
		leftBottomTextView.setText(AppHelper.formatAmount(data.getSumEarned()));
		rightBottomTextView.setText(AppHelper.formatAmount(data
		        .getDays30Earned()));
		// One size from computeText is applied in pixels to both totals, so the two always match.
		int size = computeText(getActivity(), data.getSumEarned(),
		        data.getDays30Earned());
		leftBottomTextView.setTextSize(
		        TypedValue.COMPLEX_UNIT_PX, size);
		rightBottomTextView.setTextSize(
		        TypedValue.COMPLEX_UNIT_PX, size);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parentLayout:
			// Only the layout id is handled; clicks arriving from other views do nothing.
			startActivity(new Intent(getActivity(), MyMoneyActivity.class));
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the rise animation again after refreshData has already started one in
		// onCreateView.
		show();
	}

	@Override
	public void show() {
		mChart.animateY(1000);
	}

	protected BarData generateBarData() {
		final List<DayItem> itemList = this.data.getChartData();
		final int count = itemList.size();

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		double sum = 0; // 用于判断是否有数据
		for (int i = 0; i < count; i++) {
			DayItem item = itemList.get(i);
			// One empty label per bar keeps the x values the same length as the entries.
			xVals.add("");
			// The value is divided by 100, e.g. 12345 becomes 123.45. Negative days draw as 0 and
			// add 0 to sum: 500 and -300 give bars 5 and 0, a sum of 5, and the hint stays
			// hidden.
			float v = (float) (item.getDayEarned() / 100d);
			yVals1.add(new BarEntry(v < 0 ? 0f : v, i));
			sum += v < 0 ? 0f : v;
		}
		
		// The sum of clamped values decides the hint: an empty list, or days that are all zero or
		// negative, leave the sum at 0 and show it.
		if (sum > 0) {
			mNoDataHintTextView.setVisibility(View.GONE);
		} else {
			mNoDataHintTextView.setVisibility(View.VISIBLE);
		}
		
		BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
		set1.setColor(mResources.getColor(R.color.white));

		ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
		sets.add(set1);

		BarData data = new BarData(xVals, sets);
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
		data = (AlreadyEarnBarItem) mActivity.getData(this.mIndex);
		BarData barData = generateBarData();
		mChart.setData(barData);
		show();
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

}
