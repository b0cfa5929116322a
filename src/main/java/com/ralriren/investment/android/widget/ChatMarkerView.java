/*
 * Marker for a LineChart from MPAndroidChart that shows the highlighted entry's x label and its
 * value as a percentage. getXOffset switches the bubble between left and right styles depending on
 * which half of the screen the point lies in. getYOffset lifts the marker above the point.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.text.DecimalFormat;

public class ChatMarkerView extends MarkerView {

	private LineChart mChart;
	private TextView mRateTv;
	private TextView mDateTv;
	
	/**
	 * Records which style is currently applied, so drawables are swapped only when the marker
	 * crosses the midpoint. It starts as true, so the layout's own look is kept until the first
	 * position in the right half.
	 */
	private boolean isLeft = true;
	
	private View mContentLayout;
	private ImageView mGuide;
	
	private DecimalFormat sdf = new DecimalFormat("0.00");
	
	private int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	
	public ChatMarkerView(Context context, int layoutResource, LineChart chart) {
		super(context, layoutResource);
		mChart = chart;
		mRateTv = (TextView) findViewById(R.id.rate_tv);
		mDateTv = (TextView) findViewById(R.id.date_tv);
		mContentLayout = findViewById(R.id.mark_content_layout);
		mGuide = (ImageView) findViewById(R.id.mark_guide);
		if (PatchVerifier.PREVENT_VERIFY) {
			try {
				System.out.println(Hack.class);
			} catch (Throwable e) {}
		}
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		String date = mChart.getData().getXVals().get(e.getXIndex());
		float rate = e.getVal();
		
		// Two decimals followed by a percent sign: 1.5 becomes "1.50%".
		mRateTv.setText(sdf.format(rate) + "%");
		mDateTv.setText(date);
	}

	@Override
	public int getXOffset(float xpos) {
		int ox = 0;
		// mScreenWidth is the display width, so on a 1080 px screen the midpoint is 540. A point
		// at x = 600 is shifted left by the marker's own width, so the bubble extends leftward.
		if(xpos <= mScreenWidth / 2) {
			if(!isLeft) {
				mContentLayout.setBackgroundResource(R.drawable.shape_chart_mark_left);
				mGuide.setScaleType(ImageView.ScaleType.FIT_START);
				mGuide.setImageResource(R.drawable.chart_mark_corner_left);
				isLeft = true;
			} 
		} else {
			if(isLeft) {
				mContentLayout.setBackgroundResource(R.drawable.shape_chart_mark_right);
				mGuide.setScaleType(ImageView.ScaleType.FIT_END);
				mGuide.setImageResource(R.drawable.chart_mark_corner_right);
				isLeft = false;
			}
			ox = -getWidth();
		}
		return ox;
	}

	@Override
	public int getYOffset(float ypos) {
		// A negative offset of its own height puts the marker's bottom edge at the point, so the
		// marker sits above it.
		return -getHeight();
	}

}
