/*
 * Shows the chart area at the top of the account page: a wave progress chart of asset use, the
 * available balance, invested capital, earnings, and the recharge and withdrawal buttons. The
 * parent MyAccountFragment drives it through refresh(). refresh() fetches AccountChart data over
 * HTTP, fills the views on success, and hands control back to the parent's refresh() on every
 * outcome. Views are bound in onCreateView, so refresh() depends on that having run first.
 * Withdrawal goes through a fixed chain of checks (login, real-name authentication, trade
 * password). When a prerequisite screen returns RESULT_OK, onActivityResult re-enters that chain.
 */
package com.ralriren.investment.android.ui.main.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.chart.AccountChart;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.pay.CashWithdrawalInfoActivity;
import com.ralriren.investment.android.ui.pay.RechargeFinancingApi;
import com.ralriren.investment.android.ui.sc.SetTradePasswordActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.widget.WaveProgressChart;

import java.math.BigDecimal;

/**
 * 我的账户页面上方统计图及回款相关的信息部分
 */
public class ChartFragment extends MyAccountHeaderFragment implements View
        .OnClickListener {

    private static final String TAG = ChartFragment.class.getSimpleName();

    /**
     * Request codes given to startActivityForResult by the withdrawal prompts; onActivityResult
     * matches them to resume the withdrawal checks.
     */
    private static final int REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL = 2;
    private static final int REQUEST_SET_TRADE_PASSWORD = 3;

    /**
     * Cached in onCreateView and read later inside the network callback to look up text sizes.
     */
    private Resources mResources;

    private WaveProgressChart mProgressChart;  // 波浪图
    private TextView mAvailableAmountView;  // 可用金额
    private TextView mTotalView;  // 在投资产总计
    private TextView mAlreadyEarnView;  // 在投收益, 已赚到
    private TextView mExpectView;  // 待收收益, 预计可获利

    /**
     * When PatchVerifier.PREVENT_VERIFY is set, the constructor references Hack.class; any
     * Throwable from that is swallowed, so construction never fails because of it.
     */
    public ChartFragment() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_chart, container, false);

        // A tap anywhere on the root layout opens MyMoneyActivity; the recharge and withdrawal
        // buttons route their own taps through the same onClick.
        view.findViewById(R.id.parent_layout).setOnClickListener(this);
        mResources = getResources();

        mProgressChart = (WaveProgressChart) view.findViewById(R.id.progress);
        mAvailableAmountView = (TextView) view.findViewById(R.id.available_amount);
        mTotalView = (TextView) view.findViewById(R.id.total);
        mAlreadyEarnView = (TextView) view.findViewById(R.id.already_earn);
        mExpectView = (TextView) view.findViewById(R.id.expect);

        view.findViewById(R.id.recharge).setOnClickListener(this);
        view.findViewById(R.id.withdrawal).setOnClickListener(this);
        return view;
    }

    /**
     * 刷新进度图表
     *
     */
    void refreshProgressChart(double ratio) {
        // ratio arrives as a percentage and becomes a fraction with four decimals, rounded down at
        // both steps. For example, 37.56789 floors to 37.5678, then dividing by 100 keeps scale 4
        // and floors 0.375678 to 0.3756. The chart therefore never shows more than the real ratio.
        mProgressChart.setProgress(
                BigDecimal.valueOf(ratio).setScale(4, BigDecimal.ROUND_FLOOR).divide(BigDecimal
                        .valueOf(100), BigDecimal.ROUND_FLOOR).floatValue());
        mProgressChart.anim();
    }


    @Override
    void refresh() {
        // The TypeReference tells the JSON parser to build HttpResult<AccountChart>; enqueue()
        // returns at once and the result arrives in the callback below.
        RequestHelper.getRequest("https://app.investment.example/app/1.4/account/earning/chart",
                new TypeReference<HttpResult<AccountChart>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                }, new SimpleCallback<HttpResult<AccountChart>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<AccountChart> response) {
                        // Error code 0 means success; any other code shows the server message
                        // through toastErrorMessage and leaves the views as they were.
                        if (response.getErrorCode() == 0) {
                            // Skips the view updates once the host activity is finishing, because
                            // the response can arrive after the user has left the page.
                            if (!mActivity.isFinishing()) {
                                AccountChart accountChart = response.getData();

                                // A balance of 10000000 or more gets the 22dip text size and
                                // smaller balances get 27dip, so the longer formatted amount still
                                // fits. Only the balance goes through formatAmountCent2Yuan;
                                // capital and earnings are shown as returned.
                                if (accountChart.getAvailableBalance() >= 10000000L) {
                                    mAvailableAmountView.setTextSize(TypedValue
                                            .COMPLEX_UNIT_PX, mResources
                                            .getDimensionPixelSize(R.dimen.dimen_22_dip));
                                } else {
                                    mAvailableAmountView.setTextSize(TypedValue
                                            .COMPLEX_UNIT_PX, mResources
                                            .getDimensionPixelSize(R.dimen.dimen_27_dip));
                                }
                                mAvailableAmountView.setText(BusinessHelper.formatAmountCent2Yuan
                                        (accountChart.getAvailableBalance()));

                                mTotalView.setText(accountChart.getCurrentCapital());

                                mAlreadyEarnView.setText(accountChart.getAllGainAmount());
                                mExpectView.setText(accountChart.getWillGainInterest());
                                refreshProgressChart(accountChart.getAssetUseRatio());
                            }
                        } else {
                            toastErrorMessage();
                        }
                        // Runs for both success and error codes, so the parent always continues
                        // its own refresh once this request completes.
                        mParentFragment.refresh();
                    }

                    @Override
                    public void onServerError() {
                        // On a server error the page is flagged NEED_TO_REFRESH in
                        // PageReferenceManager under this fragment's mPageId. The old values stay
                        // on screen, and the parent is told to continue just as on success.
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo
                                .StateRefresh.NEED_TO_REFRESH);

                        mParentFragment.refresh();
                    }
                }).enqueue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
            	gotoRecharge();
                break;
            case R.id.parent_layout:
                startActivity(new Intent(mActivity, MyMoneyActivity.class));
                break;
            case R.id.withdrawal:
            	gotoCashWithdrawal();
                break;
        }
    }

    /**
     * 跳转到充值页面
     */
    private void gotoRecharge() {
        // Recharging is handed entirely to RechargeFinancingApi with this fragment's activity.
        RechargeFinancingApi.recharge(getActivity(), true);
    }

    /**
     * 跳转到提现页面
     */
    private void gotoCashWithdrawal() {
        // Checks run in a fixed order. A user who is not logged in goes to LoginActivity. Missing
        // real-name authentication, then a missing trade password, each bring up a prompt.
        // CashWithdrawalInfoActivity opens only when all checks pass.
        if (User.isLogin()) {
            if (!SpHelper.isRealNameAuthenticated()) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.no_real_name_auth_hint)
                        .setPositiveButton(R.string.real_name_auth, new DialogInterface
                                .OnClickListener() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {}
                                }
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Started for a result so that onActivityResult can rerun the
                                // withdrawal checks once the profile is completed.
                                startActivityForResult(new Intent(mActivity, FillUserDataActivity
                                        .class), REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL);
                            }
                        })
                        .setNegativeButton(R.string.withdrawal_not_now, null)
                        .show();
            } else if(!SpHelper.hasTradePassword()){
                new AlertDialog.Builder(mActivity)
                        .setMessage("为了您的资金安全，取现前请先设置交易密码！")
                        .setPositiveButton(R.string.set_immediately, new DialogInterface
                                .OnClickListener() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {}
                                }
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same pattern: a successful return reruns gotoCashWithdrawal,
                                // which reaches the withdrawal screen if the password is now set.
                                startActivityForResult(new Intent(mActivity,
                                        SetTradePasswordActivity.class), REQUEST_SET_TRADE_PASSWORD);
                            }
                        })
                        .setNegativeButton(R.string.withdrawal_not_now, null)
                        .show();
            }else {
                startActivity(new Intent(mActivity, CashWithdrawalInfoActivity.class));
            }
        }else {
            // Login is started without a request code, so the user must tap withdrawal again after
            // logging in.
            startActivity(new Intent(mActivity, LoginActivity.class));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues; a cancelled screen leaves the user on this page. Request code
        // 1 reruns recharge. The two withdrawal codes restart the whole check chain rather than
        // skipping ahead, so every condition is verified again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                gotoRecharge();
            } else if (requestCode == REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL) {
                gotoCashWithdrawal();
            }else if(requestCode == REQUEST_SET_TRADE_PASSWORD){
                gotoCashWithdrawal();
            }
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
