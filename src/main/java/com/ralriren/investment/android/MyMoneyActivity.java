/*
 * Shows the signed-in user's capital summary as amount labels and two pie charts, and is the entry
 * point for recharge and cash withdrawal. Data comes from refresh(), which runs once after
 * creation through the swipe layout and again on resume when PageReferenceManager flags the page.
 * Each successful response replaces mMyMoney, then refreshData() and refreshChart() redraw from
 * it. Recharge and withdrawal check login, a real-name status preference and, for withdrawal, a
 * trade-password flag. Failed checks send the user to another screen with a request code, and
 * onActivityResult retries the same action when that screen returns RESULT_OK.
 */
package com.ralriren.investment.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.ralriren.investment.android.api.RechargeApi;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.MyMoney;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.MyPieChart;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Map;

public class MyMoneyActivity extends FragmentBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = MyMoneyActivity.class.getSimpleName();

    /**
     * Default shared preferences, read by gotoRecharge and gotoCashWithdrawal for the
     * "real_name_authentication_status" and "trade_password_status" keys.
     */
    private SharedPreferences mSP;

    /**
     * Request codes matched in onActivityResult; the two profile codes record whether recharge or
     * withdrawal should resume once the profile is complete.
     */
    private static final int REQUEST_SET_TRADE_PASSWORD = 3;
    private static final int REQUEST_COMPLETE_PROFILE_FOR_RECHARGE = 4;
    private static final int REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL = 5;

    /**
     * Ring chart of available, frozen and to-be-returned principal amounts, built by setData().
     */
    private PieChart mChart;
    /**
     * Split of interest already earned against interest still to come, built by setProfitData().
     */
    private MyPieChart mProfitChart;

    private TextView mCurrentMoneyTextView;
    private TextView mAvailableBalanceTextView;
    private TextView mFrozenBalanceTextView;
    private TextView mPrincipalToGetBackTextView;
    private TextView mAlreadyEarnTextView;
    private TextView mInterestToGetBackTextView;
    private TextView mInvolvedTextView;

    private TextView mAllRechargeTextView;
    private TextView mAllCashWithdrawalTextView;
    private TextView mAllInterestTextView;

    /**
     * Starts as an empty object so the refreshChart() call in onCreate has something to read
     * before any response arrives; each successful refresh replaces it.
     */
    private MyMoney mMyMoney = new MyMoney();

    private String mRechargeUrl;

    private Resources mResources;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.my_money);
        mResources = getResources();
        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        mChart = (PieChart) findViewById(R.id.pie_chart);
        mChart.setDescription("");
        // A hole of 83% with no transparent circle leaves a thin ring; touch, rotation, highlight
        // and legend are turned off so the chart is display-only.
        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleRadius(0f);
        mChart.setHoleRadius(83f);
        mChart.setDrawCenterText(false);
        mChart.setTouchEnabled(false);
        mChart.setRotationEnabled(false);
        mChart.setHighlightEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.offsetLeftAndRight(0);
        mChart.offsetTopAndBottom(0);

        mProfitChart = (MyPieChart) findViewById(R.id.profit_pie_chart);
        mProfitChart.setDescription("");
        mProfitChart.setDrawHoleEnabled(false);
        mProfitChart.setDrawCenterText(false);
        mProfitChart.setTouchEnabled(false);
        mProfitChart.setRotationEnabled(false);
        mProfitChart.setHighlightEnabled(false);
        mProfitChart.getLegend().setEnabled(false);
        mProfitChart.offsetLeftAndRight(0);
        mProfitChart.offsetTopAndBottom(0);

        mProfitChart.setTranslateDistance(mResources.getDimensionPixelOffset(R.dimen.dimen_2_dip));

        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.cash_withdrawal).setOnClickListener(this);
        findViewById(R.id.frozen_balance_title).setOnClickListener(this);
        findViewById(R.id.frozen_balance_tip).setOnClickListener(this);
        // The tip icons are small, so their touch areas are widened by 3dip on every side; the
        // matching title views share the same click handling.
        int expandSize = mResources.getDimensionPixelSize(R.dimen.dimen_3_dip);
        UiHelper.expandViewTouchDelegate(findViewById(R.id.frozen_balance_tip), expandSize, expandSize, expandSize, expandSize);
        findViewById(R.id.involved_title).setOnClickListener(this);
        findViewById(R.id.involved_tip).setOnClickListener(this);
        findViewById(R.id.money_detail).setOnClickListener(this);
        findViewById(R.id.already_earn_title).setOnClickListener(this);
        findViewById(R.id.already_earn_tip).setOnClickListener(this);
        UiHelper.expandViewTouchDelegate(findViewById(R.id.already_earn_tip), expandSize, expandSize, expandSize, expandSize);
        findViewById(R.id.interest_to_get_back_title).setOnClickListener(this);
        findViewById(R.id.interest_to_get_back_tip).setOnClickListener(this);
        UiHelper.expandViewTouchDelegate(findViewById(R.id.interest_to_get_back_tip), expandSize, expandSize, expandSize, expandSize);
        mCurrentMoneyTextView = (TextView) findViewById(R.id.current_money);
        mAvailableBalanceTextView = (TextView) findViewById(R.id.available_balance);
        mFrozenBalanceTextView = (TextView) findViewById(R.id.frozen_balance);
        mPrincipalToGetBackTextView = (TextView) findViewById(R.id.principal_to_get_back);
        mInvolvedTextView = (TextView) findViewById(R.id.involved);
        mAllRechargeTextView = (TextView) findViewById(R.id.all_recharge);
        mAllCashWithdrawalTextView = (TextView) findViewById(R.id.all_cash_withdrawal);
        mAllInterestTextView = (TextView) findViewById(R.id.all_interest);
        mAlreadyEarnTextView = (TextView) findViewById(R.id.already_earn);
        mInterestToGetBackTextView = (TextView) findViewById(R.id.interest_to_get_back);
        // Draws both charts from the initial mMyMoney before the first response arrives; if it
        // reports no positive amounts, the placeholder rings are shown.
        refreshChart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Pulls on the swipe layout call back into onRefresh, which reloads through refresh().
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the layout is attached, so the spinner appears and
        // the initial request starts after creation completes.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when another page has flagged this one as needing a refresh; REFRESHING and
        // DONE states leave the current data in place.
        final PageInfo.StateRefresh state = PageReferenceManager.needToRefresh(mPageId);
        if (state == PageInfo.StateRefresh.NEED_TO_REFRESH){
            refresh();
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Fetches the capital summary and records its progress in PageReferenceManager, which is what
     * onResume consults.
     */
    public void refresh(){
        // Marked REFRESHING before the request so an onResume during the request sees no
        // NEED_TO_REFRESH and does not start a second one.
        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
        final String jsonDataUrl = SydApp.sHost + "1.1/mycapital/chart";
        FastJsonRequest<HttpResult<MyMoney>> jsonRequest = new FastJsonRequest<HttpResult<MyMoney>>(
                jsonDataUrl,
                new TypeReference<HttpResult<MyMoney>>() {},
                new SydResponseListener<HttpResult<MyMoney>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<MyMoney> response, int errorCode) {
                        // The spinner is stopped on every outcome: success, a server error code,
                        // and a network error.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Only errorCode 0 replaces the data. The labels are updated before the
                        // charts, and the page is then marked DONE.
                        if (errorCode == 0) {
                            mMyMoney = response.getData();
                            refreshData();
                            refreshChart();
                            PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                        } else {
                            // A server-reported error leaves the old data on screen and marks the
                            // page NEED_TO_REFRESH, so the next onResume tries again.
                            PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                            String errorMessage = response.getErrorMessage();
                            Toast.makeText(MyMoneyActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure is handled like a server error: the page is marked for
                        // reload on the next resume and a generic message is shown.
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(MyMoneyActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                });
        jsonRequest.enqueue();
    }

    private void refreshChart(){
        // Both chart datasets are rebuilt from mMyMoney and then animated along Y for 1500 ms with
        // ease-in-out, so every refresh replays the animation.
        setData();
        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        setProfitData();
        mProfitChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    private void refreshData(){
        mCurrentMoneyTextView.setText(AppHelper.formatAmount(mMyMoney.getCurrentCapital()));
        mAvailableBalanceTextView.setText(AppHelper.formatAmount(mMyMoney.getAvailableBalance()));
        mFrozenBalanceTextView.setText(AppHelper.formatAmount(mMyMoney.getBlockedBalance()));
        mPrincipalToGetBackTextView.setText(AppHelper.formatAmount(mMyMoney.getWillGainPrincipal()));
        mInvolvedTextView.setText(AppHelper.formatAmount(mMyMoney.getInvestAmount()));
        mAllRechargeTextView.setText(AppHelper.formatAmount(mMyMoney.getRechargeAmount()));
        mAllCashWithdrawalTextView.setText(AppHelper.formatAmount(mMyMoney.getWithdrawAmount()));
        // The overall-interest label adds earned and still-to-come interest, e.g. 120 earned plus
        // 30 pending gives 150 before formatting.
        mAllInterestTextView.setText(AppHelper.formatAmount(mMyMoney.getAllGainAmount() + mMyMoney.getWillGainInterest()));
        mAlreadyEarnTextView.setText(AppHelper.formatAmount(mMyMoney.getAllGainAmount()));
        mInterestToGetBackTextView.setText(AppHelper.formatAmount(mMyMoney.getWillGainInterest()));
    }

    /**
     * Builds the balance ring with one colored slice for each positive amount, each followed by a
     * white gap slice; zero or negative amounts get no slice.
     */
    private void setData() {
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int i = 0;
        double all = 0;
        // First pass: i counts the positive amounts and all sums them; the second pass below
        // resets i and reuses it as the entry index.
        if (mMyMoney.getAvailableBalance() > 0) {
            all += mMyMoney.getAvailableBalance();
            i++;
        }
        if (mMyMoney.getBlockedBalance() > 0) {
            all += mMyMoney.getBlockedBalance();
            i++;
        }
        if (mMyMoney.getWillGainPrincipal() > 0) {
            all += mMyMoney.getWillGainPrincipal();
            i++;
        }
        all /= 100.0;
        // White separator slices, each sized to take about one degree of the ring
        float oneDegree = 1f;
        float averageDegree = (360f - i * oneDegree);
        // gap works out to total / (360 - count), which makes each gap exactly 1/360 of the final
        // sum. Example: 500 available and 200 frozen give count 2, total 700 and gap 700/358 ≈
        // 1.955. The final sum is 700 + 2 × 1.955 ≈ 703.91, so each gap takes 1.955/703.91 × 360 ≈
        // 1.0 degree.
        float gap = (float) (oneDegree * all / averageDegree * 100);
        i = 0;
        if (mMyMoney.getAvailableBalance() > 0) {
            // Entry x-indices run 0, 1, 2… across colored and gap slices, so i ends at twice the
            // number of positive amounts.
            yVals1.add(new Entry(mMyMoney.getAvailableBalance(), i++));
            colors.add(ContextCompat.getColor(this, R.color.my_money_available_balance));
            yVals1.add(new Entry(gap, i++));
            colors.add(Color.rgb(255, 255, 255));
        }
        if (mMyMoney.getBlockedBalance() > 0) {
            yVals1.add(new Entry(mMyMoney.getBlockedBalance(), i++));
            colors.add(ContextCompat.getColor(this, R.color.my_money_frozen_balance));
            yVals1.add(new Entry(gap, i++));
            colors.add(Color.rgb(255, 255, 255));
        }
        if (mMyMoney.getWillGainPrincipal() > 0) {
            yVals1.add(new Entry(mMyMoney.getWillGainPrincipal(), i++));
            colors.add(ContextCompat.getColor(this, R.color.my_money_principal_to_get_back));
            yVals1.add(new Entry(gap, i++));
            colors.add(Color.rgb(255, 255, 255));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        // Nothing to show: draw a faded placeholder ring
        if (i == 0) {
            yVals1.clear();
            yVals1.add(new Entry(90f - oneDegree, i++));
            yVals1.add(new Entry(oneDegree, i++));
            yVals1.add(new Entry(90f - oneDegree, i++));
            yVals1.add(new Entry(oneDegree, i++));
            yVals1.add(new Entry(90f - oneDegree, i++));
            yVals1.add(new Entry(oneDegree, i++));
            yVals1.add(new Entry(90f - oneDegree, i++));
            yVals1.add(new Entry(oneDegree, i++));
            colors.clear();
            colors.add(ContextCompat.getColor(this, R.color.my_money_available_balance_alpha));
            colors.add(Color.rgb(255, 255, 255));
            colors.add(ContextCompat.getColor(this, R.color.my_money_frozen_balance_alpha));
            colors.add(Color.rgb(255, 255, 255));
            colors.add(ContextCompat.getColor(this, R.color.my_money_principal_to_get_back_alpha));
            colors.add(Color.rgb(255, 255, 255));
        }

        // PieData takes one x label per entry index, so the label count must equal i. The labels
        // are never drawn, because slice text is disabled below.
        for (int j = 0; j < i; j++) {
            xVals.add(String.valueOf(j));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "当前资产");
        dataSet.setSelectionShift(5f);
        dataSet.setDrawValues(false);
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);
        mChart.setDrawSliceText(false);
        mChart.setData(data);

        // Clears any previous highlight before redrawing with the new data.
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Builds the profit chart from the two interest amounts; only positive amounts get a slice, in
     * orange for earned and green for pending.
     */
    private void setProfitData() {
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int i = 0;
        if (mMyMoney.getAllGainAmount() > 0) {
            yVals1.add(new Entry(mMyMoney.getAllGainAmount(), i++));
            colors.add(Color.rgb(255, 179, 36));
        }
        if (mMyMoney.getWillGainInterest() > 0) {
            yVals1.add(new Entry(mMyMoney.getWillGainInterest(), i++));
            colors.add(Color.rgb(152, 211, 89));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        // With no positive interest, two equal slices of 1 show both colors at alpha 102 of 255
        // (40% opacity), splitting the circle in half.
        if (i == 0) {
            yVals1.clear();
            yVals1.add(new Entry(1f, 0));
            yVals1.add(new Entry(1f, 1));
            colors.clear();
            colors.add(Color.argb(102, 255, 179, 36));
            colors.add(Color.argb(102, 152, 211, 89));
            xVals.add("");
            xVals.add("");
        } else {
            // One empty label per entry keeps the label count in step with the entries while
            // drawing no text.
            for (int j = 0; j < i; j++) {
                xVals.add("");
            }
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "全部收益");
        dataSet.setSelectionShift(5f);
        dataSet.setDrawValues(false);
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);
        mProfitChart.setData(data);

        mProfitChart.highlightValues(null);
        mProfitChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Each title and its tip icon open the same info dialog, filled with the description text
        // from the last loaded mMyMoney.
        switch (v.getId()) {
            case R.id.recharge:
                gotoRecharge();
                break;
            case R.id.cash_withdrawal:
                gotoCashWithdrawal();
                break;
            case R.id.money_detail:
                startActivity(new Intent(this, MoneyDetailActivity.class));
                break;
            case R.id.frozen_balance_title:
            case R.id.frozen_balance_tip:
                IntroduceTipHelper.showInfo(this,R.string.frozen_amount, mMyMoney.getBlockedBalanceDesc());
                break;
            case R.id.involved_title:
            case R.id.involved_tip:
                IntroduceTipHelper.showInfo(this, getString(R.string.involved_tip), mMyMoney.getInvestAmountDesc());
                break;
            case R.id.already_earn_title:
            case R.id.already_earn_tip:
                IntroduceTipHelper.showInfo(this,getString(R.string.already_earn), mMyMoney.getAllGainAmountDesc());
                break;
            case R.id.interest_to_get_back_title:
            case R.id.interest_to_get_back_tip:
                IntroduceTipHelper.showInfo(this,getString(R.string.interest_to_get_back), mMyMoney.getWillGainInterestDesc());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK resumes the action; cancelling or other request codes do nothing. The
        // resumed action repeats all its checks from the start.
        if (requestCode == REQUEST_COMPLETE_PROFILE_FOR_RECHARGE) {
            if ( resultCode == Activity.RESULT_OK ) {
                gotoRecharge();
            }
        } else if (requestCode == REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL) {
            if ( resultCode == Activity.RESULT_OK ) {
                gotoCashWithdrawal();
            }
        } else if (requestCode == REQUEST_SET_TRADE_PASSWORD) {
            if ( resultCode == Activity.RESULT_OK ) {
                gotoCashWithdrawal();
            }
        }
    }

    /**
     * A null login method means no session. The login screen is started without a request code, so
     * the caller returns and the user has to tap the action again after logging in.
     */
    private boolean checkLogin() {
        User user = User.getInstance(this);
        if (user.getWayToLogin() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    private void gotoRecharge() {
        if (!checkLogin()) {
            return;
        }
        // Real-name status must equal 3. A missing preference reads as 0, so a user with no stored
        // status is asked to complete the profile.
        if (mSP.getInt("real_name_authentication_status", 0) != 3 ) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.no_completed_profile_hint)
                    .setPositiveButton(R.string.fill_user_data_right_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(MyMoneyActivity.this, FillUserDataActivity.class), REQUEST_COMPLETE_PROFILE_FOR_RECHARGE);
                        }
                    })
                    .setNegativeButton(R.string.recharge_not_now, null)
                    .show();
        } else {
            RechargeApi rechargeApi = new RechargeApi(this);
            rechargeApi.executeRecharge(null);
        }
    }

    /**
     * Checks run in a fixed order: login, then real-name status, then the trade password, and only
     * then the withdrawal URL request. Each failure returns after showing its prompt.
     */
    private void gotoCashWithdrawal() {
        if (!checkLogin()) {
            return;
        }
        if (mSP.getInt("real_name_authentication_status", 0) != 3 ) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.no_completed_profile_hint)
                    .setPositiveButton(R.string.fill_user_data_right_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(MyMoneyActivity.this, FillUserDataActivity.class), REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL);
                        }
                    })
                    .setNegativeButton(R.string.withdrawal_not_now, null)
                    .show();
            return;
        }

        // A missing trade-password flag defaults to false, so the user is asked to set a password
        // before withdrawing.
        boolean tradePasswordStatus = mSP.getBoolean("trade_password_status", false);
        if (!tradePasswordStatus) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.no_trade_password_hint)
                    .setPositiveButton(R.string.set_immediately, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(MyMoneyActivity.this, SetTradePasswordActivity.class),
                                    REQUEST_SET_TRADE_PASSWORD);
                        }
                    })
                    .setNegativeButton(R.string.withdrawal_not_now, null)
                    .show();
            return;
        }
        fetchTakeCashToken();
    }

    /**
     * Shows a blocking progress dialog, then requests the withdrawal page address from the
     * passport endpoint. The dialog is dismissed on success, on a server error and on a network
     * error.
     */
    private void fetchTakeCashToken() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment fetchTakeDialogFragment = SimpleBlockedDialogFragment.newInstance();
        fetchTakeDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        fetchTakeDialogFragment.show(ft, "fetchTake");
        final String requestUrl = "https://passport.lender.example/app/to/wap";
        FastJsonRequest<JSONObject> jsonRequest = new FastJsonRequest<JSONObject>(
                requestUrl,
                new TypeReference<JSONObject>() {},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        if (errorCode == 0) {
                            // The page address comes from the response's "data" field. If it is
                            // null, nothing opens and only the dialog is dismissed.
                            String url = response.getString("data");
                            if (url != null) {
                                Intent intent = new Intent(MyMoneyActivity.this, WebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", getString(R.string.cash_withdrawal));
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(MyMoneyActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // dismissAllowingStateLoss lets the dialog close even if the activity has
                        // already saved its state while the request was running.
                        fetchTakeDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MyMoneyActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        fetchTakeDialogFragment.dismissAllowingStateLoss();
                    }
                }){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds a "url" form parameter naming the mobile take-cash page to the parameters
                // from the superclass.
                Map<String, String> params =  super.getParams();
                params.put("url",  "https://m.lender.example/account/app/takecash");
                return params;
            }
        };
        jsonRequest.enqueue();
    }

}
