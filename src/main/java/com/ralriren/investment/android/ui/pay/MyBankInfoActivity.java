/*
 * Shows the bank card bound to one account type, either 1 or 2, read from the intent extra
 * "accountType" and defaulting to 1. The screen can start binding, unbinding or a branch update of
 * that card. Data is loaded in three places: the Runnable posted from onPostCreate,
 * pull-to-refresh, and onResume when PageReferenceManager marks the page as needing a refresh.
 * fetchBankInfo records the page's refresh state in PageReferenceManager. When the server returns
 * error code zero, it stores the entity in mMyBankInfo and draws it through refreshView.
 * mAccountType and mMyBankInfo are kept in the saved instance state and read by the click handlers
 * that launch the other screens.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.BranchBank;
import com.ralriren.investment.android.entity.InvestBankEntity;
import com.ralriren.investment.android.entity.MyBankInfoEntity;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.HintRequestUtil;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

public class MyBankInfoActivity extends CommonBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MyBankInfoActivity.class.getSimpleName();

    /**
     * Last bank info loaded with error code zero, or restored from saved state; it stays null
     * until then, and the update button does nothing while it is null.
     */
    private MyBankInfoEntity mMyBankInfo;

    private TextView mBankHintTextView;
    private View mNoBindBankLayout;
    private View mExistBindBankLayout;
    private TextView mBankNameTextView;
    private TextView mBankCardNumberTextView;
    private ImageView mBankIconImageView;
    private ImageView mBankQuickLogoImageView;
    private Button mUnbindView;
    private Button mBindView;
    private Button mUpdateView;
    /**
     * Selects the strings, title, logos, hint key and bind target: 2 uses the investment variants
     * and 1 the loan variants. For any other value those branches are skipped and the layout
     * defaults stay.
     */
    private int mAccountType;
    private TextView mAddBankHintTextView;

    /**
     * When PatchVerifier.PREVENT_VERIFY is set, references Hack.class through println and ignores
     * any Throwable; the screen state is not touched. The anonymous classes below repeat the same
     * block in their initializers.
     */
    public MyBankInfoActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_info);
        if (savedInstanceState != null) {
            // The restored entity is not drawn here; the views keep their layout defaults until
            // the fetch started from onPostCreate returns.
            mAccountType = savedInstanceState.getInt("accountType", 1);
            mMyBankInfo = savedInstanceState.getParcelable("bank_info");
        } else {
            mAccountType = getIntent().getIntExtra("accountType", 1);
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("accountType", mAccountType);
        outState.putParcelable("bank_info", mMyBankInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches only on NEED_TO_REFRESH, which this class sets after a server error.
        // REFRESHING and DONE do not trigger a second request.
        PageInfo.StateRefresh state = PageReferenceManager.needToRefresh(mPageId);
        if (state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            mSwipeRefreshLayout.setRefreshing(true);
            fetchBankInfo();
        }
    }

    private void initView() {
        mBankHintTextView = (TextView) findViewById(R.id.bank_hint);
        mNoBindBankLayout = findViewById(R.id.no_bind_bank);
        mExistBindBankLayout = findViewById(R.id.exist_bind_bank);
        mBankQuickLogoImageView = (ImageView) findViewById(R.id.bank_quick_logo);
        mAddBankHintTextView = (TextView) findViewById(R.id.add_bank_hint);
        mBankIconImageView = (ImageView) findViewById(R.id.bank_icon);
        mBankNameTextView = (TextView) findViewById(R.id.bank_name);
        mBankCardNumberTextView = (TextView) findViewById(R.id.bank_card_number);
        mNoBindBankLayout.setOnClickListener(this);
        // Only types 2 and 1 change the add-card hint; other types keep the layout text.
        if (mAccountType == 2) {
            mAddBankHintTextView.setText(getString(R.string.bind_invest_bank_card));
        } else if (mAccountType == 1) {
            mAddBankHintTextView.setText(R.string.pay_and_bind_invest_bank_card);
        }
        mUnbindView = (Button) findViewById(R.id.unbind);
        mBindView = (Button) findViewById(R.id.bind);
        mUpdateView = (Button) findViewById(R.id.update);
        mUnbindView.setOnClickListener(this);
        mBindView.setOnClickListener(this);
        mUpdateView.setOnClickListener(this);
    }

    private void fetchBankInfo() {
        // Marked REFRESHING before the request is sent, so a resume during the request does not
        // see NEED_TO_REFRESH and start another one.
        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
        RequestHelper.getRequest("https://app.lender.example/app/pay/bankinfo",
                new TypeReference<HttpResult<MyBankInfoEntity>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<HttpResult<MyBankInfoEntity>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<MyBankInfoEntity> response) {
                // DONE is set even for a non-zero error code, so a business error is shown as a
                // toast and is not retried on the next resume; only onServerError re-arms that
                // retry.
                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                if (response.getErrorCode() == 0) {
                    mMyBankInfo = response.getData();
                    refreshView(response.getData());
                } else {
                    toastErrorMessage();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onServerError() {
                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).addParameter("accountType", String.valueOf(mAccountType)).enqueue();
    }

    /**
     * Null data shows the unbound layout and leaves the buttons and logo untouched. An entity that
     * is not bound still updates the buttons and logo but shows the unbound layout.
     */
    private void refreshView(MyBankInfoEntity data) {
        if (data == null) {
            refreshView(false, null);
        } else if (data.isBindCard()) {
            refreshView(true, data);
        } else {
            refreshView(false, data);
        }
    }

    /**
     * status: 0-隐藏，1-显示但不可用，2-显示且可用
     */
    private void showButton(View view, int status) {
        // Any status other than 0, 1 or 2 leaves the view's visibility and enabled state as they
        // were.
        if (status == 0) {
            view.setVisibility(View.GONE);
        } else if (status == 1) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(false);
        } else if (status == 2) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
        }
    }

    private void refreshView(boolean isBindBank, MyBankInfoEntity data) {
        // With null data the three buttons and the logo keep whatever the previous call set.
        if (data != null) {
            showButton(mUnbindView, data.getUnbindButton());
            showButton(mBindView, data.getConvenientButton());
            showButton(mUpdateView, data.getSubBranchButton());

            if (mAccountType == 2) {
                // A bind type of "3" picks the cash-withdrawal logo and any other value, null
                // included, picks the quick logo. Calling equals on the literal avoids calling a
                // method on a null bind type.
                if ("3".equals(data.getBindType())) {
                    mBankQuickLogoImageView.setImageResource(R.drawable.invest_bank_cash_withdrawal_logo);
                } else {
                    mBankQuickLogoImageView.setImageResource(R.drawable.invest_bank_quick_logo);
                }
            } else if (mAccountType == 1) {
                if ("3".equals(data.getBindType())) {
                    mBankQuickLogoImageView.setImageResource(R.drawable.loan_bank_cash_withdrawal_logo);
                } else {
                    mBankQuickLogoImageView.setImageResource(R.drawable.loan_bank_quick_logo);
                }
            }
        }

        // isBindBank is true only when the one-argument overload passed a non-null entity, so data
        // can be dereferenced in this branch.
        if (isBindBank) {
            mExistBindBankLayout.setVisibility(View.VISIBLE);
            mNoBindBankLayout.setVisibility(View.GONE);
            BitmapUtil.into(data.getIcon(), mBankIconImageView);
            mBankNameTextView.setText(data.getBankName());
            // The raw card number is passed through BusinessHelper.formatBankNumber before
            // display.
            mBankCardNumberTextView.setText(BusinessHelper.formatBankNumber(data.getBankCardNo()));
        } else {
            mExistBindBankLayout.setVisibility(View.GONE);
            mNoBindBankLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mAccountType == 2) {
            setTitle(R.string.investment_bank_card);
        } else if (mAccountType == 1) {
            setTitle(R.string.loan_bank_card);
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the refresh layout's message queue runs it. Run then
        // shows the spinner and starts both the bank info request and the hint request.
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
                mSwipeRefreshLayout.setRefreshing(true);
                fetchBankInfo();
                requestBankHint(mAccountType);
            }
        });
    }

    /**
     * 请求银行卡说明
     *
     * @param bankInfoType 2-理财银行卡，1-借款银行卡
     */
    public void requestBankHint(int bankInfoType) {
        // Type 2 maps to the investment hint key and type 1 to the loan key. For any other type
        // the key stays empty and is still passed to HintRequestUtil.
        String key = "";
        if (bankInfoType == 2) {
            key = "card_m_licai";
        } else if (bankInfoType == 1) {
            key = "card_m_p2p";
        }
        HintRequestUtil.requestHint(key, new HintRequestUtil.HintResponse() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResult(String hint) {
                // Whatever hint the helper returns replaces the hint text directly.
                mBankHintTextView.setText(hint);
            }
        });
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // All menu items are hidden on this screen.
        MenuHelper.hideAllMenus(menu);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the unbound placeholder and pressing the bind button lead to the same flow.
            case R.id.no_bind_bank:
            case R.id.bind:
                gotoBindBank();
                break;
            case R.id.unbind:
                Intent intent = new Intent(MyBankInfoActivity.this, UnbindBankCardActivity.class);
                // The unbind screen receives the account type under the key "type", not
                // "accountType".
                intent.putExtra("type", mAccountType);
                MyBankInfoActivity.this.startActivity(intent);
                break;
            case R.id.update:
                gotoCashWithdrawalBindCardActivity();
                break;
            default:
                break;
        }
    }

    private void gotoBindBank() {
        // Without real-name authentication the user is only offered a dialog. The positive button
        // opens FillUserDataActivity with "just_finish" set to true, and the negative button has
        // no listener, so it only dismisses the dialog.
        if (!SpHelper.isRealNameAuthenticated()) {
            new AlertDialog.Builder(MyBankInfoActivity.this)
                    .setMessage(R.string.no_real_name_auth_hint)
                    .setPositiveButton(R.string.real_name_auth, new DialogInterface.OnClickListener() {
                        {
                            if (PatchVerifier.PREVENT_VERIFY) {
                                try {
                                    System.out.println(Hack.class);
                                } catch (Throwable e) {}
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyBankInfoActivity.this, FillUserDataActivity.class);
                            intent.putExtra("just_finish", true);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.talk_to_me_later, null)
                    .show();
        } else {
            // Type 2 opens BindFinancingCardActivity. Type 1 starts the recharge flow through
            // RechargeApi with a null argument. Other types do nothing.
            if (mAccountType == 2) {
                Intent intent1 = new Intent(MyBankInfoActivity.this, BindFinancingCardActivity.class);
                intent1.putExtra("accountType", mAccountType);
                startActivity(intent1);
            } else if (mAccountType == 1) {
                RechargeApi api = new RechargeApi(MyBankInfoActivity.this);
                api.executeRecharge(null);
            }
        }
    }

    private void gotoCashWithdrawalBindCardActivity() {
        // Requires an entity loaded or restored earlier; a tap before that is ignored.
        if (mMyBankInfo != null) {
            InvestBankEntity bank = new InvestBankEntity();
            bank.setBankName(mMyBankInfo.getBankName());
            bank.setCardNumber(mMyBankInfo.getBankCardNo());
            bank.setIcon(mMyBankInfo.getIcon());
            bank.setBankCode(mMyBankInfo.getBankCode());
            bank.setBankCardId(mMyBankInfo.getBankCardId());

            BranchBank branchBank = new BranchBank();
            branchBank.setBankCode(mMyBankInfo.getBankCode());
            branchBank.setBankName(mMyBankInfo.getBankName());
            // Numeric province and city ids become strings, for example 31 becomes "31".
            branchBank.setProvinceCode(String.valueOf(mMyBankInfo.getProvinceId()));
            branchBank.setProvinceName(mMyBankInfo.getProvince());
            branchBank.setCityCode(String.valueOf(mMyBankInfo.getCityId()));
            branchBank.setCityName(mMyBankInfo.getCity());
            // A branch id that Integer.parseInt rejects, such as "12a" or null, is logged and
            // falls back to 0.
            int branchId = 0;
            try {
                branchId = Integer.parseInt(mMyBankInfo.getBranchId());
            } catch (NumberFormatException e) {
                Log.w(TAG, e);
            }
            branchBank.setId(branchId);
            branchBank.setBranchName(mMyBankInfo.getBranchName());

            Intent intent = new Intent(MyBankInfoActivity.this, CashWithdrawalBindCardActivity.class);
            // The account type goes out under "account_type", and the card and branch travel as
            // the two objects built above.
            intent.putExtra("account_type", mAccountType);
            intent.putExtra("op", 1);
            intent.putExtra("name", mMyBankInfo.getRealName());
            intent.putExtra("id5", mMyBankInfo.getId5());
            intent.putExtra("bank", bank);
            intent.putExtra("branch_bank", branchBank);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchBankInfo();
        requestBankHint(mAccountType);
    }

}
