/*
 * Shows the user's withdrawable balances for two accounts, the financing account (account type 2)
 * and the P2P account (account type 1), and routes a tap on either one to withdrawal, bank
 * rebinding or card binding. One GET to the withdraw status endpoint fills mInfo. Its callback
 * sums both balances, shows each account's bound card or an add-card prompt, and enables the
 * account layouts. The first load is posted from onPostCreate; later loads come from
 * pull-to-refresh, or from onResume when the page manager flags the page. Click handling reads
 * only mInfo, so taps do nothing until a successful response has arrived.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.BranchBank;
import com.ralriren.investment.android.entity.CashWithdrawalInfo;
import com.ralriren.investment.android.entity.InvestBankEntity;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

public class CashWithdrawalInfoActivity extends CommonBaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = CashWithdrawalInfoActivity.class.getSimpleName();

    /** 帐户总可用余额 */
    private TextView mAvailableAmountView;
    /** 慧理财帐户可用余额 */
    private TextView mFinancingAmountView;
    /** P2P帐户可用余额 */
    private TextView mP2pAmountView;

    /** 慧理财帐户绑卡Layout */
    private View mFinancingLayout;
    /** P2P帐户绑卡Layout */
    private View mP2pLayout;
    /** 添加银行卡Layout */
    private View mFinancingAddBankCardLayout;
    /** 添加银行卡Layout */
    private View mP2pAddBankCardLayout;
    /** 银行卡信息Layout */
    private View mFinancingBankCardInfoLayout;
    /** 银行卡信息Layout */
    private View mP2pBankCardInfoLayout;
    /** 银行图标icon */
    private ImageView mFinancingBankCardIconView;
    /** 银行图标icon */
    private ImageView mP2pBankCardIconView;
    /** 银行名称 */
    private TextView mFinancingBankNameView;
    /** 银行名称 */
    private TextView mP2pBankNameView;
    /** 银行卡号 */
    private TextView mFinancingBankCardNumberView;
    /** 银行卡号 */
    private TextView mP2pBankCardNumberView;

    /** 信息 */
    private TextView mSpecView;

    /**
     * Last successful withdraw status response. It stays null until the first reply with errorCode
     * 0, and a later failed request leaves it as it was because no path clears it.
     */
    private CashWithdrawalInfo mInfo;

    /**
     * When PatchVerifier.PREVENT_VERIFY is true, the constructor touches Hack.class and drops any
     * Throwable; no field of the activity is affected.
     */
    public CashWithdrawalInfoActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_info);

        mAvailableAmountView = (TextView) findViewById(R.id.available_amount);
        mFinancingAmountView = (TextView) findViewById(R.id.financing_amount);
        mP2pAmountView = (TextView) findViewById(R.id.p2p_amount);

        mFinancingLayout = findViewById(R.id.financing_layout);
        mP2pLayout = findViewById(R.id.p2p_layout);
        mFinancingAddBankCardLayout = findViewById(R.id.financing_add_bank_card_layout);
        mP2pAddBankCardLayout = findViewById(R.id.p2p_add_bank_card_layout);
        // Needs only the four layouts looked up just above, so it must stay after them or it would
        // dereference null fields. The layouts stay disabled until a status response with
        // errorCode 0 arrives.
        enableLayout(false);

        mFinancingBankCardInfoLayout = findViewById(R.id.financing_bank_card_info_layout);
        mFinancingBankCardIconView = (ImageView) mFinancingBankCardInfoLayout.findViewById(R.id.financing_bank_card_icon);
        mFinancingBankNameView = (TextView) mFinancingBankCardInfoLayout.findViewById(R.id.financing_bank_name);
        mFinancingBankCardNumberView = (TextView) mFinancingBankCardInfoLayout.findViewById(R.id.financing_bank_card_number);

        mP2pBankCardInfoLayout = findViewById(R.id.p2p_bank_card_info_layout);
        mP2pBankCardIconView = (ImageView) mP2pBankCardInfoLayout.findViewById(R.id.p2p_bank_card_icon);
        mP2pBankNameView = (TextView) mP2pBankCardInfoLayout.findViewById(R.id.p2p_bank_name);
        mP2pBankCardNumberView = (TextView) mP2pBankCardInfoLayout.findViewById(R.id.p2p_bank_card_number);

        mSpecView = (TextView) findViewById(R.id.spec);

        // All six views route to this activity's onClick, which tells them apart by view id.
        mFinancingBankCardInfoLayout.setOnClickListener(this);
        mP2pBankCardInfoLayout.setOnClickListener(this);
        mFinancingLayout.setOnClickListener(this);
        mP2pLayout.setOnClickListener(this);
        mFinancingAddBankCardLayout.setOnClickListener(this);
        mP2pAddBankCardLayout.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.cash_withdrawal);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Posting defers the first load to a later UI-thread message, after onPostCreate has
        // returned. Going through onRefresh makes the first load share the pull-to-refresh path.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the page manager reports NEED_TO_REFRESH for this page's mPageId; any
        // other state leaves the shown data as it is.
        PageInfo.StateRefresh state = PageReferenceManager.needToRefresh(mPageId);
        if (state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            fetchAccountBankCardStatus();
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchAccountBankCardStatus();
    }

    private void fetchAccountBankCardStatus() {
        // Marks this page REFRESHING, keyed by the class simple name, before the request goes out.
        // The spinner is switched on here and switched off in both callbacks.
        PageReferenceManager.setRefreshByClassName(
                CashWithdrawalInfoActivity.class.getSimpleName(),
                PageInfo.StateRefresh.REFRESHING);

        mSwipeRefreshLayout.setRefreshing(true);

        String jsonDataUrl = "https://app.invest.example/app/withdraw/status";

        RequestHelper.getRequest(jsonDataUrl,
                new TypeReference<HttpResult<CashWithdrawalInfo>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<CashWithdrawalInfo>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<CashWithdrawalInfo> response) {
                        // errorCode 0 means success. Any other code disables the account layouts
                        // and shows the server message through toastErrorMessage, leaving mInfo
                        // untouched.
                        if (response.getErrorCode() == 0) {
                            enableLayout(true);
                            mInfo = response.getData();
                            long huliCurrentBalance = mInfo.getHuliCurrentBalance();
                            long p2pCurrentBalance = mInfo.getP2pCurrentBalance();
                            // The total is the sum of both long balances: for example, 1500 and
                            // 250 give 1750, which formatAmountCent2Yuan turns into the display
                            // text.
                            long total = huliCurrentBalance + p2pCurrentBalance;

                            mAvailableAmountView.setText(BusinessHelper.formatAmountCent2Yuan(total));
                            setupFinancingInfo(mInfo);
                            setupP2pInfo(mInfo);
                            mSpecView.setText(mInfo.getHint());
                        } else {
                            enableLayout(false);
                            toastErrorMessage();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        enableLayout(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                }).enqueue();
    }

    /**
     * Shows the financing balance. When the account has a bound card, it also shows that card's
     * icon, bank name and formatted number in place of the add-card prompt. The two layouts are
     * always toggled as a pair, so exactly one of them is visible. A bound status requires
     * getHuliBankInfo to be non-null.
     */
    private void setupFinancingInfo(CashWithdrawalInfo info) {
        mFinancingAmountView.setText(BusinessHelper.formatAmountCent2Yuan(info.getHuliCurrentBalance()));

        if (info.isHuliBankStatus()) {
            CashWithdrawalInfo.BankInfo bankInfo = info.getHuliBankInfo();
            BitmapUtil.into(bankInfo.getIcon(), mFinancingBankCardIconView);
            mFinancingBankNameView.setText(bankInfo.getBankName());
            mFinancingBankCardNumberView.setText(BusinessHelper.formatBankNumber(bankInfo.getBankCardNo()));
            mFinancingAddBankCardLayout.setVisibility(View.GONE);
            mFinancingBankCardInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mFinancingAddBankCardLayout.setVisibility(View.VISIBLE);
            mFinancingBankCardInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as setupFinancingInfo for the P2P account, reading the P2P balance, bind flag and
     * card info.
     */
    private void setupP2pInfo(CashWithdrawalInfo info) {
        mP2pAmountView.setText(BusinessHelper.formatAmountCent2Yuan(info.getP2pCurrentBalance()));

        if (info.isP2pBankStatus()) {
            CashWithdrawalInfo.BankInfo bankInfo = info.getP2pBankInfo();
            BitmapUtil.into(bankInfo.getIcon(), mP2pBankCardIconView);
            mP2pBankNameView.setText(bankInfo.getBankName());
            mP2pBankCardNumberView.setText(BusinessHelper.formatBankNumber(bankInfo.getBankCardNo()));
            mP2pAddBankCardLayout.setVisibility(View.GONE);
            mP2pBankCardInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mP2pAddBankCardLayout.setVisibility(View.VISIBLE);
            mP2pBankCardInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each account's three views share one decision. A bound card with a non-empty branch name
        // goes to withdrawal, which a toast blocks when the balance is zero. No bound card but a
        // positive bind count goes to gotoBindBank. Every other case, including a bound card with
        // an empty branch name, opens the bind-card screen. The argument passed on is the account
        // type: 2 for financing, 1 for P2P.
        switch (v.getId()) {
            case R.id.financing_layout:
            case R.id.financing_add_bank_card_layout:
            case R.id.financing_bank_card_info_layout:
                if (mInfo != null) {
                    if(mInfo.isHuliBankStatus() && !TextUtils.isEmpty(mInfo.getHuliBankInfo().getBranchName())) { // 银行卡没坏可以提现，否则跳到绑卡
                        if (mInfo.getHuliCurrentBalance() == 0) { // 慧理财帐户余额为0就不让提现
                            new ToastBuilder("您的账户余额为0").show();
                            return;
                        }
                        gotoCashWithdrawalActivity(2);

                    } else if(!mInfo.isHuliBankStatus()
                            && mInfo.getHuliBindTimes() > 0) {
                        gotoBindBank(2);

                    } else {
                        gotoCashWithdrawalBindCardActivity(2);
                    }
                }
                break;
            case R.id.p2p_layout:
            case R.id.p2p_add_bank_card_layout:
            case R.id.p2p_bank_card_info_layout:
                if (mInfo != null) {
                    if(mInfo.isP2pBankStatus() && !TextUtils.isEmpty(mInfo.getP2pBankInfo().getBranchName())) { // 银行卡没坏可以提现，否则跳到绑卡
                        if (mInfo.getP2pCurrentBalance() == 0) {
                            new ToastBuilder("您的账户余额为0").show();
                            return;
                        }
                        gotoCashWithdrawalActivity(1);

                    } else if(!mInfo.isP2pBankStatus()
                            && mInfo.getP2pBindTimes() > 0) {
                        gotoBindBank(1);

                    } else {
                        gotoCashWithdrawalBindCardActivity(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the withdrawal form; the account_type extra carries 2 for financing or 1 for P2P, as
     * chosen in onClick.
     */
    private void gotoCashWithdrawalActivity(int accountType) {
        Intent intent = new Intent(this, CashWithdrawalActivity.class);
        intent.putExtra("account_type", accountType);
        startActivity(intent);
    }

    /**
     * Opens the bind-card screen with the real name and id5 from mInfo. op 1 means the card is
     * bound, and the bank and branch_bank extras carry its current data. op 0 means no card data
     * is passed. gotoCashWithdrawal is set to true in both cases.
     */
    private void gotoCashWithdrawalBindCardActivity(int accountType) {
        Intent intent = new Intent(this, CashWithdrawalBindCardActivity.class);
        intent.putExtra("account_type", accountType);
        intent.putExtra("name", mInfo.getRealName());
        intent.putExtra("id5", mInfo.getId5());

        boolean bindStatus = false;
        CashWithdrawalInfo.BankInfo bankInfo = null;
        if (accountType == 2) {
            bankInfo = mInfo.getHuliBankInfo();
            bindStatus = mInfo.isHuliBankStatus();
        } else if (accountType == 1) {
            bankInfo = mInfo.getP2pBankInfo();
            bindStatus = mInfo.isP2pBankStatus();
        }

        if (accountType == 2) {
            bankInfo = mInfo.getHuliBankInfo();
        } else if (accountType == 1) {
            bankInfo = mInfo.getP2pBankInfo();
        }

        // Prefill needs both a non-null card record and a bound flag. An account type other than 1
        // or 2 leaves bankInfo null and falls through to op 0.
        if (bankInfo != null && bindStatus) {
            InvestBankEntity bank = new InvestBankEntity();
            bank.setBankName(bankInfo.getBankName());
            bank.setCardNumber(bankInfo.getBankCardNo());
            bank.setIcon(bankInfo.getIcon());
            bank.setBankCode(bankInfo.getBankCode());
            bank.setBankCardId(bankInfo.getId());
            intent.putExtra("bank", bank);

            BranchBank branchBank = new BranchBank();
            branchBank.setBankCode(bankInfo.getBankCode());
            branchBank.setBankName(bankInfo.getBankName());
            branchBank.setProvinceCode(String.valueOf(bankInfo.getProvinceId()));
            branchBank.setProvinceName(bankInfo.getProvince());
            branchBank.setCityCode(String.valueOf(bankInfo.getCityId()));
            branchBank.setCityName(bankInfo.getCity());
            // A branch id that is not a plain integer, such as "12a", is logged and sent as 0, and
            // navigation goes on.
            int branchId = 0;
            try {
                branchId = Integer.parseInt(bankInfo.getBranchId());
            } catch (NumberFormatException e) {
                Log.w(TAG, e);
            }
            branchBank.setId(branchId);
            branchBank.setBranchName(bankInfo.getBranchName());
            intent.putExtra("branch_bank", branchBank);

            intent.putExtra("op", 1);

        } else {
            intent.putExtra("op", 0);
        }
        intent.putExtra("gotoCashWithdrawal", true);
        startActivity(intent);
    }

    /**
     * Toggles only the two account layouts and the two add-card layouts; the card-info layouts
     * keep whatever enabled state they have.
     */
    private void enableLayout(boolean enable) {
        mFinancingAddBankCardLayout.setEnabled(enable);
        mFinancingLayout.setEnabled(enable);
        mP2pAddBankCardLayout.setEnabled(enable);
        mP2pLayout.setEnabled(enable);
    }

    /**
     * For financing (2), it hands off to RechargeFinancingApi.recharge with false. For P2P (1), it
     * checks in order. If the user is not logged in, it opens login. If the user is not real-name
     * authenticated, it shows a dialog whose positive button opens FillUserDataActivity with
     * just_finish true and whose negative button only dismisses. Otherwise it runs RechargeApi
     * with a null argument. Any other type does nothing.
     */
    private void gotoBindBank(int accountType) {
        if (accountType == 2) {
            RechargeFinancingApi.recharge(this, false);

        } else if (accountType == 1) {
            if (!User.isLogin()) {
                startActivity(new Intent(this, LoginActivity.class));

            } else if (!SpHelper.isRealNameAuthenticated()) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.no_real_name_auth_hint)
                        .setPositiveButton(R.string.real_name_auth,
                                new DialogInterface.OnClickListener() {
                                    {
                                        if (PatchVerifier.PREVENT_VERIFY) {
                                            try {
                                                System.out.println(Hack.class);
                                            } catch (Throwable e) {}
                                        }
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(CashWithdrawalInfoActivity.this,
                                                FillUserDataActivity.class);
                                        intent.putExtra("just_finish", true);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(R.string.do_not_fill, null)
                        .show();
            } else {
                RechargeApi api = new RechargeApi(this);
                api.executeRecharge(null);
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
