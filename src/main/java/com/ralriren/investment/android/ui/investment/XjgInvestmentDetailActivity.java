/*
 * Shows the detail screen for one cash-management transfer, identified by a transfer id that comes
 * from the launching intent or from saved state. After the first layout pass the screen pulls to
 * refresh; the detail request then fills the title, the announcement, the key/value rows, the
 * bottom buttons and an optional 31-day line chart. The right button opens the transfer screen,
 * and this screen closes when that returns OK. The left button first asks for a password in a
 * separate screen, then posts a cancel request and hands the parsed progress steps to a result
 * screen. The chart renderer holds a circle index that both the chart listeners and the data setup
 * update.
 */
package com.ralriren.investment.android.ui.investment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.DefaultProgressResult;
import com.ralriren.investment.android.entity.DetailContentItem;
import com.ralriren.investment.android.entity.ProgressResult;
import com.ralriren.investment.android.entity.XjgDetailEntity;
import com.ralriren.investment.android.entity.XjgTransferResult;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ChatMarkerView;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * description: 现金管详情界面
 */
public class XjgInvestmentDetailActivity extends CommonBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnChartValueSelectedListener, OnChartGestureListener {

    private static final String TAG = XjgInvestmentDetailActivity.class.getSimpleName();

    /**
     * Request code for the transfer screen; only a RESULT_OK reply with this code closes this
     * screen.
     */
    private static final int REQUEST_EXIT = 1;

    /**
     * Request code for the password screen; its RESULT_OK reply must carry a "password" extra,
     * which is passed on to the cancel request.
     */
    private static final int REQUEST_PASSWORD = 2;

    private Resources mResources;

    private LayoutInflater mInflater;

    /**
     * Transfer id sent as "transId" with both requests and to the transfer screen. It is saved in
     * onSaveInstanceState so a recreated activity asks for the same record.
     */
    private int mTransferId;

    private Button mBottomLeftBtn; //底部按钮. 左侧对应取消

    private Button mBottomRightBtn; //底部按钮 右侧对应赎回

    private TextView mTitleTextView; // 标题

    private ImageView mProfitTipImageView; //预期收益 Tip 图标

    private TextView mProtocolTextView; // 协议链接

    private LinearLayout mDetailContentLayout; //基本数据区域

    private View mBottomSplitLineView;

    private View mChartLayout;

    private View mAnnouncementLayout;

    private TextView mAnnouncementView;

    private LineChart mChart;

    /**
     * Latest successful detail response. It is null until the first refresh succeeds, and the
     * click handlers and the profit tip dialog read it when they run, so they always use the most
     * recent data.
     */
    private XjgDetailEntity mDetailData;

    /**
     * Custom renderer installed on the chart. Its mCircleIndex field is written by setChartData,
     * by onValueSelected, and read by onChartGestureEnd.
     */
    private XjgLineChartRenderer mRenderer;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjg_investment_detail);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        if (savedInstanceState != null) {
            // Saved state takes priority over the intent. A missing intent extra falls back to id
            // 0.
            mTransferId = savedInstanceState.getInt("transId");
        } else {
            mTransferId = getIntent().getIntExtra("transId", 0);
        }

        // The chart is configured before the other views are looked up. Every chart setting is in
        // place before any data can arrive from refresh.
        initChart();
        mBottomLeftBtn = (Button) findViewById(R.id.bottom_left_button);
        mBottomRightBtn = (Button) findViewById(R.id.bottom_right_button);
        mBottomSplitLineView = findViewById(R.id.bottom_split_line);
        mBottomLeftBtn.setOnClickListener(this);
        mBottomRightBtn.setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.title);
        mProfitTipImageView = (ImageView) findViewById(R.id.profit_tip);
        mProtocolTextView = (TextView) findViewById(R.id.protocol);
        mProtocolTextView.setOnClickListener(this);
        mDetailContentLayout = (LinearLayout) findViewById(R.id.detail_content_layout);
        mChartLayout = findViewById(R.id.chart_layout);
        mAnnouncementLayout = findViewById(R.id.announcement_layout);
        mAnnouncementView = (TextView) findViewById(R.id.announcement);
    }

    /**
     * Configures a fixed-scale, draggable line chart with only a bottom X axis and a left Y axis.
     * The Y range set here is a placeholder that setChartData overwrites from the data.
     */
    private void initChart() {
        mChart = (LineChart) findViewById(R.id.chart);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.setOnChartGestureListener(this);
        mRenderer = new XjgLineChartRenderer(mChart, mChart.getAnimator(), mChart.getViewPortHandler());
        mChart.setRenderer(mRenderer);
        mChart.setDescription("");
        //无数据时显示的文字
        mChart.setNoDataText("暂无数据");

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        // Pinch zoom is off on both axes while dragging stays on, so the user can only pan and tap
        // points.
        mChart.setScaleXEnabled(false);
        mChart.setScaleYEnabled(false);

        ChatMarkerView mv = new ChatMarkerView(this, R.layout.widget_chart_marker_view, mChart);
        mChart.setMarkerView(mv);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Skipping 9 labels draws every tenth X label. With 31 points, labels appear at indices 0,
        // 10, 20 and 30.
        xAxis.setLabelsToSkip(9);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.chart_axis_gray));

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisMaxValue(9);
        leftAxis.setAxisMinValue(0);
        // Forces exactly 5 evenly spaced labels across whatever range the axis has. With the
        // placeholder 0..9 range they fall at 0, 2.25, 4.5, 6.75 and 9.
        leftAxis.setLabelCount(5, true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextSize(10);
        // A dash length of 10 with a gap of 0 leaves no visible gap, so the grid lines draw solid
        // in the divider color.
        leftAxis.enableGridDashedLine(10, 0, 0);
        leftAxis.setGridColor(getResources().getColor(R.color.divider_special));
        leftAxis.setTextColor(getResources().getColor(R.color.chart_axis_gray));
        leftAxis.setDrawLimitLinesBehindData(true);

        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat df;
                // The zero label is blanked so the bottom of the axis shows no number. Every other
                // value is printed with exactly two decimals, for example 1.5 becomes "1.50".
                if (value == 0.0f) {
                    return "";
                } else {
                    df = new DecimalFormat("0.00");
                    return df.format(value);
                }
            }
        });

        mChart.getAxisRight().setEnabled(false); // no right axis

        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Turns the padded daily integers into chart entries divided by 100, with one entry per index
     * and a matching date label. It then marks the last point as selected. It needs a non-empty
     * list, because Collections.max throws on an empty one; refreshChartData guarantees at least
     * 31 elements.
     */
    private void setChartData(List<Integer> profiles) {
        ArrayList<String> xVals = new ArrayList<>();
        getXFlag(xVals, profiles.size());
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < profiles.size(); i++) {
            yVals.add(new Entry(((float) profiles.get(i)) / 100.0f, i));
        }

        int max = Collections.max(profiles);
        YAxis leftAxis = mChart.getAxisLeft();
        // The top of the axis is 1.5 times the largest value, which leaves headroom above the
        // line. For example, a max of 250 gives 2.5 and an axis max of 3.75, split into the five
        // forced labels.
        leftAxis.setAxisMaxValue(((float) max) / 100.0f * 1.5f);

        // On later refreshes the existing dataset is updated in place, keeping its styling. Only
        // the first call creates and styles a new dataset.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals);
            mChart.getData().setXVals(xVals);
            mChart.getData().notifyDataChanged();

            // let the chart know
            mChart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            set1.setCircleColor(getResources().getColor(R.color.white));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.chart_line_orange));
            set1.setCircleHoleRadius(4);
            set1.setCircleRadius(5);
            // A transparent highlight hides the cross-hair lines. Selection still works, so the
            // marker view and the renderer's circle index continue to follow taps.
            set1.setHighLightColor(Color.TRANSPARENT); // 禁用点击点之后的十字交叉线
            // set the line colors
            set1.setColor(getResources().getColor(R.color.chart_line_orange));
            set1.setFillColor(getResources().getColor(R.color.chart_fill_orange));
            set1.setDrawFilled(true); //设置线下方是否填充颜色
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);

            // set data
            mChart.setData(data);
        }
        // Selects the newest day, the last index, both in the renderer and as a chart highlight.
        // This way the marker shows the latest value without a tap.
        mRenderer.mCircleIndex = profiles.size() - 1;
        mChart.highlightValues(new Highlight[]{new Highlight(profiles.size() - 1, 0)});
    }

    /**
     * 获得X 的标识
     *
     * @param xVals
     * @param size
     */
    private void getXFlag(ArrayList<String> xVals, int size) {
        // Fills the list with size "MM-dd" labels, oldest first, ending at yesterday. The calendar
        // steps back one day before each label, and each new label is inserted at the front.
        // Setting DAY_OF_YEAR below 1 relies on the lenient default Calendar to roll into the
        // previous year.
        xVals.clear();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");

        for (int i = 0; i < size; i++) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);
            // Inserting at index 0 reverses the backward walk. For size 3 on the 10th of a month,
            // the list becomes the 7th, the 8th and the 9th.
            xVals.add(0, sdf.format(calendar.getTime()));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.title_details);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting waits until the refresh layout has been attached and laid out. Only then are the
        // spinner shown and the first detail request started by hand.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("transId", mTransferId);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.protocol:
                // Uses mDetailData, so this assumes a refresh has already succeeded.
                AppHelper.startWebView(this, mDetailData.getTop().getContractStr(), mDetailData.getTop().getContractUrl());
                break;
            case R.id.bottom_left_button:
                // The confirmation label depends on the cancel button status. Status 2 and status
                // 3 each select their own wording, and any other status keeps the generic text.
                String type = "撤销";
                if (mDetailData.getBottom().getCancelButton() == 2) {
                    type = "撤销转入";
                } else if (mDetailData.getBottom().getCancelButton() == 3) {
                    type = "撤销赎回";
                }
                Intent intent = new Intent(this, XjgConfirmPasswordActivity.class);
                intent.putExtra("type", type);
                // transAmount is a numeric string in the smaller unit and is converted for
                // display. Long.parseLong throws NumberFormatException if the string is not a
                // whole number.
                intent.putExtra("amount",
                        BusinessHelper.formatAmountCent2Yuan(Long.parseLong(mDetailData.getTransAmount())));
                startActivityForResult(intent, REQUEST_PASSWORD);
                // Passing 0 for both animations shows the password screen with no transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.bottom_right_button:
                requestTransfer();

                break;
        }
    }

    /**
     * 赎回
     */
    private void requestTransfer() {
        Intent intent = new Intent(this, XjgTransferActivity.class);
        intent.putExtra("transId", mTransferId);
        startActivityForResult(intent, REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXIT) {
            if (resultCode == Activity.RESULT_OK) {
                // Other result codes, such as a cancelled transfer, leave this screen open.
                finish(); // 转出成功才关闭对应的 Activity
            }
        }
        if (requestCode == REQUEST_PASSWORD) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the extra only on RESULT_OK, where the password screen is expected to have
                // filled in data.
                String password = data.getStringExtra("password");
                onConfirm(password);//调用确认取消接口
            }
        }
    }

    /**
     * 请求详情数据接口
     */
    public void refresh() {
        // Loads the transfer detail for mTransferId. On error code 0 with non-null data, the
        // response replaces mDetailData and redraws every section; other error codes show a toast.
        // Every success or server-error path stops the refresh spinner.
        RequestHelper.getRequest("https://app.invest.example/app/hqb/1.6/transDetail",
                new TypeReference<HttpResult<XjgDetailEntity>>() {
                },
                new SimpleCallback<HttpResult<XjgDetailEntity>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<XjgDetailEntity> response) {
                        if (response.getErrorCode() == 0) {
                            if (response.getData() != null) {
                                // Assigned before the UI steps below, because makeDetailContent
                                // and the tip dialog read the field rather than the local
                                // response.
                                mDetailData = response.getData();
                                if (TextUtils.isEmpty(mDetailData.getTop().getContractUrl())) {
                                    mProtocolTextView.setVisibility(View.GONE);
                                } else {
                                    mProtocolTextView.setVisibility(View.VISIBLE);
                                    mProtocolTextView.setEnabled(true);
                                    mProtocolTextView.setText(mDetailData.getTop().getContractStr());
                                }
                                // 刷新底部按钮
                                refreshBottomButton(mDetailData);
                                mTitleTextView.setText(mDetailData.getTop().getTitle());

                                if (TextUtils.isEmpty(mDetailData.getTop().getTooltip())) {
                                    mAnnouncementLayout.setVisibility(View.GONE);
                                } else {
                                    mAnnouncementLayout.setVisibility(View.VISIBLE);
                                    mAnnouncementView.setText(mDetailData.getTop().getTooltip());
                                }
                                makeDetailContent();
                                if (TextUtils.isEmpty(mDetailData.getBottom().getProfitsTip())) { // 如果没有 Tip 则不显示
                                    mProfitTipImageView.setVisibility(View.GONE);
                                } else {
                                    mProfitTipImageView.setVisibility(View.VISIBLE);
                                    mProfitTipImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            autoDialog(mDetailData.getBottom().getProfitsTip(), R.string.known);
                                        }
                                    });
                                }

                                refreshChat(mDetailData);
                            }
                        } else {
                            toastErrorMessage();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                })
                .addParameter("transId", String.valueOf(mTransferId))
                .enqueue();
    }

    /**
     * Shows the chart only when showProfits equals 1; any other value hides the whole chart area.
     */
    private void refreshChat(XjgDetailEntity detailEntity) {
        if (detailEntity.getBottom().getShowProfits() == 1) {
            mChartLayout.setVisibility(View.VISIBLE);
            refreshChartData(detailEntity.getBottom().getProfits());

        } else {
            mChartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pads the list at the front with zeros until it holds 31 values, so the newest values stay at
     * the right end. For example, 5 values become 26 zeros followed by those 5. Longer lists are
     * not trimmed. The list is changed in place, and a null list leaves the chart unchanged.
     */
    private void refreshChartData(List<Integer> profits) {
        if (profits != null) {
            int size = profits.size();
            // pad the front with zeros up to 31 days
            for (int i = 0; i < 31 - size; i++) {
                profits.add(0, 0);
            }
            setChartData(profits);
        }
    }

    /**
     * 刷新底部按钮
     *
     * @param newData
     */
    private void refreshBottomButton(XjgDetailEntity newData) {

        // Both buttons must be updated before the split line check below, because it reads their
        // new visibility.
        refreshBottomButton(newData.getBottom().getRedeemButton(), mBottomRightBtn, "转出");
        refreshBottomButton(newData.getBottom().getCancelButton(), mBottomLeftBtn, "撤销");
        // The divider shows only when both buttons are visible.
        if (mBottomLeftBtn.getVisibility() == View.VISIBLE && mBottomRightBtn.getVisibility() == View.VISIBLE) {
            mBottomSplitLineView.setVisibility(View.VISIBLE);
        } else {
            mBottomSplitLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a server status to the button state: 0 hides it, 1 shows it disabled, and 2 or 3 show
     * it enabled with the given text. Any other status leaves the button as it was.
     */
    public void refreshBottomButton(int status, Button button, String text) {
        if (status == 0) {
            button.setVisibility(View.GONE);
        } else if (status == 1) {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setEnabled(false);
        } else if (status == 2 || status == 3) {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setEnabled(true);
        }
    }

    /**
     * 制作左下角文字详情
     */

    private void makeDetailContent() {
        // Old rows are removed first, so a repeated refresh replaces the list instead of appending
        // to it.
        mDetailContentLayout.removeAllViews();
        List<DetailContentItem> detailContentList = mDetailData.getDetail();
        int size = detailContentList.size();
        for (int i = 0; i < size; i++) {
            makeDetailContentLine(detailContentList.get(i), i, size);
        }
    }

    /**
     * Inflates one key/value row and adds it to the detail layout. The key gets an optional tip
     * dialog, the value gets an optional color and trailing icons, and the margins depend on where
     * the row sits in the list.
     */
    private void makeDetailContentLine(final DetailContentItem item, int index, int total) {
        final View itemView = mInflater.inflate(R.layout.template_investment_detail_content_item, null);
        LinearLayout valueLayout = (LinearLayout) itemView.findViewById(R.id.value_layout);

        final View keyLayout = itemView.findViewById(R.id.key_layout);
        TextView keyView = (TextView) itemView.findViewById(R.id.key);
        keyView.setText(item.getKey());

        ImageView tipView = (ImageView) itemView.findViewById(R.id.tip);
        TextView valueView = (TextView) itemView.findViewById(R.id.value);
        valueView.setText(item.getValue());

        if (item.getValueColor() != null) {
            // The color arrives without a leading '#', so one is prepended. Color.parseColor
            // throws IllegalArgumentException if the result is not a valid color string.
            valueView.setTextColor(Color.parseColor("#" + item.getValueColor()));
        }

        // Only the "hasTip" type makes the key area clickable and shows the tip icon.
        if ("hasTip".equals(item.getType())) {
            keyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoDialog(item.getKeyTip(), R.string.known);
                }
            });
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        List<String> valueIconList = item.getValueIconsA();

        // Each icon URL adds an 11dip square image, with a 3dip left gap, after the views already
        // in the value layout. The image is then loaded into it from the URL.
        for (String iconUrl : valueIconList) {
            ImageView iconView = new ImageView(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int size = mResources.getDimensionPixelOffset(R.dimen.dimen_11_dip);
            llp.height = size;
            llp.width = size;
            llp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
            valueLayout.addView(iconView, llp);
            BitmapUtil.into(iconUrl, iconView);
        }
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The first row gets an 18dip top margin and the others 9dip. The last row also gets an
        // 18dip bottom margin, so a single row receives both outer margins.
        if (index == 0) {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_18_dip);
        } else {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip);
        }

        if (index == total - 1) {
            lineLp.bottomMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_18_dip);
        }

        mDetailContentLayout.addView(itemView, lineLp);
    }

    /**
     * 显示Dialog
     *
     * @param message
     * @param resId
     */
    private void autoDialog(String message, int resId) {
        // The button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(resId, null)
                .show();
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
        // Moves the renderer's circle to the tapped point and invalidates the chart so it redraws
        // at once.
        mRenderer.mCircleIndex = entry.getXIndex();
        mChart.invalidate();
    }

    @Override
    public void onNothingSelected() {

    }

    //调用确认取消的接口
    public void onConfirm(String password) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://app.invest.example/app/hqb/hqbCancel/cancelXjg",
                new TypeReference<HttpResult<XjgTransferResult>>() {
                },
                new SimpleCallback<HttpResult<XjgTransferResult>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<XjgTransferResult> response) {
                        if (response.getErrorCode() == 0) {
                            XjgTransferResult data = response.getData();
                            Intent intent = new Intent(XjgInvestmentDetailActivity.this, XjgTransferAndCancelResultActivity.class);
                            intent.putParcelableArrayListExtra("data", makeResultEntity(data));
                            // The tip is null when the response has no result, so the result
                            // screen gets no tip.
                            intent.putExtra("tip", data != null && data.getResult() != null
                                    ? data.getResult().getResultTip() : null);
                            startActivity(intent);
                            finish();
                            BusinessHelper.triggerAfterMoneyChanged();
                        } else {
                            toastErrorMessage();
                        }
                        // dismissAllowingStateLoss does not throw if the activity state has
                        // already been saved, which can happen because finish was called just
                        // before.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                })
                .addParameter("transId", String.valueOf(mTransferId))
                .addParameter("password", password)
                .enqueue();
    }


    /**
     * Converts the server's process items into progress rows, all starting as not done. When the
     * response has no process list, it shows a format error toast and returns an empty list.
     */
    private ArrayList<ProgressResult> makeResultEntity(XjgTransferResult data) {
        ArrayList<ProgressResult> list = new ArrayList<>();
        if (data != null && data.getResult() != null && data.getResult().getProcessItem() != null) {
            List<XjgTransferResult.ResultBean.ProcessItemBean> processItems = data.getResult().getProcessItem();
            for (int i = 0; i < processItems.size(); i++) {
                XjgTransferResult.ResultBean.ProcessItemBean bean = processItems.get(i);
                DefaultProgressResult result = new DefaultProgressResult();
                result.setTitle(bean.getDesc());
                result.setDesc(bean.getContent());
                result.setDone(false);
                list.add(result);
                // the current step and every step before it are done
                if ("current".equals(bean.getStatus())) {
                    // Marks the item at "current" and every earlier item as done. For example,
                    // with statuses A, current, B, the first two rows become done and the last
                    // stays not done.
                    for (int m = i; m >= 0; m--) {
                        ((DefaultProgressResult) list.get(m)).setDone(true);
                    }
                }
            }
        } else {
            new ToastBuilder("转出结果格式错误").setDuration(Toast.LENGTH_LONG).show();
        }
        return list;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // After a single tap, the highlight is set again at the renderer's stored index so the
        // marker stays on the last selected point.
        if (lastPerformedGesture == ChartTouchListener.ChartGesture.SINGLE_TAP) {
            mChart.highlightValues(new Highlight[]{new Highlight(mRenderer.mCircleIndex, 0)});
        }

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }
}
