/*
 * Shows one chart page of current property: a wave progress chart of the asset use ratio, plus
 * text for the title, available balance, current asset and ratio. Data comes from the host
 * activity by the fragment's index on first creation, or from the saved parcel after re-creation.
 * refreshData re-reads it from the host and fills the views found in onCreateView. Tapping the
 * chart opens MyMoneyActivity.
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
import android.widget.TextView;

import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.chart.CurrentPropertyItem;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.widget.WaveProgressChart;

import java.math.BigDecimal;

public class CurrentPropertyFragment extends ChartFragment implements View.OnClickListener {

    private static final String TAG = CurrentPropertyFragment.class.getSimpleName();
    private WaveProgressChart waveProgressChart;
    private CurrentPropertyItem data;
    private TextView mAvailableBalanceTextView;
    private TextView mLeftBottomTextView;
    private TextView mRightBottomTextView;
    private View mZeroLayout;
    private Resources mResources;
    /**
     * Puts the chart position into the fragment arguments under "index", so it is kept when the
     * system re-creates the fragment.
     */
    public static Fragment newInstance(int index) {
        CurrentPropertyFragment f = new CurrentPropertyFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        // With no saved state, the item comes from the host by position; after re-creation, the
        // parcel stored in onSaveInstanceState is used.
        if (null == savedInstanceState) {
            data = (CurrentPropertyItem) mActivity.getData(mIndex);
        } else {
            data = savedInstanceState.getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_current_property, container, false);
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        // data must already be set here, which holds because onCreate runs before onCreateView.
        titleTextView.setText(data.getTitle());
        waveProgressChart = (WaveProgressChart) v.findViewById(R.id.progress);
        waveProgressChart.setAnimatorListener(this);
        waveProgressChart.setOnClickListener(this);
        mAvailableBalanceTextView = (TextView) v.findViewById(R.id.available_balance);
        mAvailableBalanceTextView.setText(AppHelper.formatAmount(data.getAvailableBalance()));
        mLeftBottomTextView = (TextView) v.findViewById(R.id.left_bottom_value);
        mRightBottomTextView = (TextView) v.findViewById(R.id.right_bottom_value);
        mZeroLayout = v.findViewById(R.id.zero_layout);
        // Must come after every findViewById above, because refreshData writes to those views and
        // to the chart.
        refreshData();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.progress:
                final Intent intent = new Intent(getActivity(), MyMoneyActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the wave animation again, after refreshData has already called show once during
        // onCreateView.
        show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", data);
    }

    @Override
    public void show() {
        final WaveProgressChart waveProgressChart = this.waveProgressChart;
        waveProgressChart.anim();
    }

    @Override
    protected void refreshData() {
        // Reads the item from the host again on every call, so a copy restored from saved state is
        // replaced by the host's current data.
        data = (CurrentPropertyItem) mActivity.getData(mIndex);
        // The ratio is divided by 100 and floored to two decimals. For example, 37.58 becomes
        // 0.3758 and then 0.37. Going through String.valueOf keeps the value's decimal text
        // instead of binary float noise.
        waveProgressChart.setProgress(new BigDecimal(String.valueOf(data.getAssetUseRatio())).movePointLeft(2).setScale(2, BigDecimal.ROUND_FLOOR).floatValue());
        mLeftBottomTextView.setText(AppHelper.formatAmount(data.getCurrentAsset()));
        mRightBottomTextView.setText(AppHelper.formatAmount(data.getAssetUseRatio()));
        // A single pixel size is worked out from both values and given to both bottom labels so
        // they match.
        int size = computeText(getActivity(), data.getCurrentAsset(),data.getAssetUseRatio());
        mLeftBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mRightBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        show();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
