/*
 * Shows one entry of chart data as an animated bar, with the total and monthly
 * principal-and-interest amounts beneath it. The entry comes from the host activity's getData at
 * mIndex, or from the saved state after recreation. refreshData computes the bar's progress,
 * switches between the zero layout and the chart title, sets both amounts in one computed text
 * size, and restarts the animation through show().
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.chart.PrincipalAndInterestToGetBackItem;
import com.ralriren.investment.android.widget.AnotherBarChart;

import java.math.BigDecimal;

public class PrincipalAndInterestToGetBackBarChartFragment extends ChartFragment {

    private static final String TAG = PrincipalAndInterestToGetBackBarChartFragment.class.getSimpleName();

    /**
     * Stores the position under "index" in the arguments.
     */
    public static Fragment newInstance(int index) {

        PrincipalAndInterestToGetBackBarChartFragment f = new PrincipalAndInterestToGetBackBarChartFragment();

        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);

        return f;
    }

    private PrincipalAndInterestToGetBackItem data;

    private View mTitleOnChart;

    private AnotherBarChart mAnotherBarChart;

    private TextView mLeftBottomTextView;

    private TextView mRightBottomTextView;

    private View mZeroLayout;

    private Resources mResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResources = getResources();
        if (savedInstanceState == null) {
            // On first creation the entry comes from the host; after recreation the parcelled copy
            // is used, although refreshData later reloads it from the host.
            data = (PrincipalAndInterestToGetBackItem) mActivity.getData(mIndex);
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
        View v = inflater.inflate(R.layout.fragment_principal_and_interest_to_get_back_bar,
                container,
                false);

        mTitleOnChart = v.findViewById(R.id.title_on_chart);

        TextView titleTextView = (TextView) v.findViewById(R.id.title);

        titleTextView.setText(data.getTitle());

        mAnotherBarChart = (AnotherBarChart) v.findViewById(R.id.progress);
        // The fragment itself receives the chart's animation callbacks.
        mAnotherBarChart.setAnimatorListener(this);

        mZeroLayout = v.findViewById(R.id.zero_layout);
        mLeftBottomTextView = (TextView) v.findViewById(R.id.left_bottom_value);
        mRightBottomTextView = (TextView) v.findViewById(R.id.right_bottom_value);

        // Called before the view is returned, so the bar and labels are filled in when the view is
        // first shown.
        refreshData();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the animation again after the host is created; refreshData has already started it
        // once in onCreateView.
        this.show();
    }

    @Override
    public void show() {
        mAnotherBarChart.anim();
    }

    @Override
    protected void refreshData() {
        data = (PrincipalAndInterestToGetBackItem) mActivity.getData(mIndex);

        // Progress is the monthly amount scaled against the total on a 0–360 range and floored to
        // two decimals; monthly 50 of a total 200 gives 50 × 360 / 200 = 90.00. A zero total
        // leaves progress at 0 and avoids dividing by zero.
        float progress = 0;
        if (data.getAllInterestPrincipal() != 0) {
            progress = new BigDecimal(data.getMonthInterestPrincipal() * 360L
                    / data.getAllInterestPrincipal()).setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
        }

        // A zero monthly amount shows the zero layout in place of the chart title.
        if (data.getMonthInterestPrincipal() == 0) {
            mZeroLayout.setVisibility(View.VISIBLE);
            mTitleOnChart.setVisibility(View.GONE);
        } else {
            mZeroLayout.setVisibility(View.GONE);
            mTitleOnChart.setVisibility(View.VISIBLE);
        }

        mAnotherBarChart.setProgress(progress);

        mLeftBottomTextView.setText(AppHelper.formatAmount(data.getAllInterestPrincipal()));
        mRightBottomTextView.setText(AppHelper.formatAmount(data.getMonthInterestPrincipal()));

        // One size is computed from both amounts and applied to both labels, so the two always
        // match.
        int size = computeText(getActivity(),
                data.getAllInterestPrincipal(),
                data.getMonthInterestPrincipal());

        mLeftBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        mRightBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        // Each refresh replays the bar animation with the new progress.
        this.show();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

}
