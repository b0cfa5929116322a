/*
 * Shows a titled bar chart of per-item ratios as percentages, with touch and zoom turned off. The
 * item comes from the host activity through mActivity.getData(mIndex), or from the saved state
 * bundle after recreation, and is kept in the data field. onCreateView sets up the axes, adds the
 * chart to the layout and calls refreshData. refreshData fetches the item again, turns its DayItem
 * list into BarData through generateBarData and starts the animation through show.
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ralriren.investment.android.entity.chart.DayItem;
import com.ralriren.investment.android.entity.chart.EarningsComparisonBarItem;
import com.ralriren.investment.android.ui.passport.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益分配比例柱状图
 */

public class EarningsComparisonBarChartFragment extends ChartFragment implements View.OnClickListener {

    private static final String TAG = EarningsComparisonBarChartFragment.class.getSimpleName();
    private BarChart mChart;
    /**
     * Parcelable item holding the title and the DayItem list; it is written to saved state, then
     * replaced again by refreshData once the view is built.
     */
    private EarningsComparisonBarItem data;
    /**
     * Bar colours in x order: the first bar is yellow and the next three white, and the charting
     * library starts the list over for a fifth bar onward.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(255, 206, 84),
            Color.rgb(255, 255, 255),
            Color.rgb(255, 255, 255),
            Color.rgb(255, 255, 255)
    };
    private Resources mResources;

    /**
     * Builds the fragment with its index stored in the arguments under the "index" key.
     */
    public static Fragment newInstance(int index) {
        EarningsComparisonBarChartFragment f = new EarningsComparisonBarChartFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        if(savedInstanceState == null) {
            data = (EarningsComparisonBarItem) mActivity.getData(mIndex);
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
        View v = inflater.inflate(R.layout.fragment_earnings_comparison_bar, container, false);
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        // data must already be set by onCreate, since the title is read before refreshData runs.
        titleTextView.setText(data.getTitle());
        mChart = new BarChart(getActivity());
        mChart.setDescription("");

        mChart.setHighlightEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);

        mChart.setPinchZoom(false);
        // Touch, scaling and pinch zoom are all off, so the chart is display-only.
        mChart.setTouchEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setOnTouchListener(null);
        mChart.getLegend().setEnabled(false);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setTextColor(mResources.getColor(R.color.white));
        xAxis.setTextSize(10f);
        xAxis.setAxisLineColor(mResources.getColor(R.color.white_20));
        xAxis.setAxisLineWidth(1f);
        xAxis.setGridColor(mResources.getColor(R.color.white_20));


        // The left axis is hidden by setEnabled(false) below; the right axis carries the visible
        // labels and grid lines.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisMinValue(0f);
        leftAxis.setLabelCount(4, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(mResources.getColor(R.color.white_20));
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setAxisMinValue(0f);
        rightAxis.setDrawGridLines(true);
        rightAxis.setLabelCount(4, false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setStartAtZero(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(mResources.getColor(R.color.white));
        rightAxis.setTextSize(10f);
        rightAxis.setGridColor(mResources.getColor(R.color.white_20));

        // Axis labels get a percent sign appended to the raw float, so 20 shows as "20.0%".
        rightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return value + "%";
            }
        });


        FrameLayout parent = (FrameLayout) v.findViewById(R.id.parentLayout);
        parent.addView(mChart);

        refreshData();
        v.findViewById(R.id.unlogin_hint).setOnClickListener(this);
        return v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The only click target registered is the unlogin_hint view, which sends the user to
            // the login screen.
            case R.id.unlogin_hint:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        show();
    }

    /**
     * Replays the vertical grow-in over 1000 ms; it runs from both onActivityCreated and
     * refreshData.
     */
    @Override
    public void show() {

        mChart.animateY(1000);
    }

    /**
     * Builds one data set with x labels from each DayItem's name and bar heights from its ratio,
     * both indexed by list position so that label i sits under bar i. An empty list gives no bars.
     */
    protected BarData generateBarData() {

        List<DayItem> itemList = data.getChartData();
        int count = itemList.size();

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            DayItem item = itemList.get(i);
            xVals.add(item.getName());
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < count; i++) {
            DayItem item = itemList.get(i);
            // The ratio is cast to float and used as the bar value as is, so a ratio of 12.5 gives
            // a bar labelled "12.5%".
            yVals1.add(new BarEntry((float) item.getRatio(), i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
        set1.setBarSpacePercent(35f);
        set1.setColors(VORDIPLOM_COLORS);
        set1.setDrawValues(true);
        set1.setValueTextSize(14f);
        set1.setValueTextColor(mResources.getColor(R.color.white));
        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return value+"%";
            }
        });


        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        // This local BarData hides the data field for the rest of the method; the field was read
        // only at the top.
        BarData data = new BarData(xVals, dataSets);
        // This is applied to every data set in this BarData, so bar values end up at size 12
        // rather than the 14 set on set1 above.
        data.setValueTextSize(12f);
        data.setValueTextColor(mResources.getColor(R.color.white));

        return data;
    }

    @Override
    protected void refreshData() {
        // Re-reads the item from the host activity each time, overwriting any copy restored from
        // saved state.
        data = (EarningsComparisonBarItem) mActivity.getData(mIndex);
        BarData barData = generateBarData();
        mChart.setData(barData);
        show();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

}
