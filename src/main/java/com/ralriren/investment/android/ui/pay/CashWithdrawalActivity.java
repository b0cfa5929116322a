/*
 * Runs the cash withdrawal screen for one account type. On start and on each pull-to-refresh it
 * loads the fee, the available balance and the bank card from the server. While the user types an
 * amount, it recomputes the amount left after the fee and shows either an inline error or that net
 * amount. On confirm it validates the amount and trade password, submits the withdrawal behind a
 * blocking dialog, and on success closes itself and opens the result screen. mFee and
 * mCurrentBalance hold cents and are 0 until the first successful load.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.huli.keyboard.KeyboardUtil;
import com.huli.keyboard.OnKeyboardFocusChangeListener;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.entity.DefaultProgressResult;
import com.ralriren.investment.android.entity.ProgressResult;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.SimpleTextWatcher;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CashWithdrawalActivity extends CommonBaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = CashWithdrawalActivity.class.getSimpleName();

    private ImageView mBankCardIconView;
    private TextView mAmountTitleView;
    private TextView mBankNameView;
    private TextView mBankCardNumberView;
    private TextView mAvailableAmountView;
    private ClearableEditText mAmountView;
    private View mActualAmountLayout;
    private TextView mActualAmountView;
    private TextView mErrorHintView;
    private TextView mFeeAmountView;
    private ClearableEditText mTradePasswordView;
    private ScrollView mScrollView;
    private Button mConfirmButton;
    private KeyboardUtil mKeyboardUtil;

    /**
     * 2 selects the financing balance and card fields in the load response; any other value
     * selects the p2p fields. It is also sent as the accountType parameter on both requests.
     */
    private int mAccountType;
    private String mBankName;
    private String mBankCardNumber;
    private String mBankIcon;
    /**
     * Available balance in cents. It stays 0 until a load succeeds, so before then any positive
     * amount counts as over the balance.
     */
    private long mCurrentBalance;
    /**
     * Withdrawal fee in cents from the load response. Both the inline check and checkInput
     * subtract it from the entered amount.
     */
    private long mFee;

    public CashWithdrawalActivity() {
        // Reference Hack so the class is not pre-verified, which keeps it patchable
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal);
        SecureFlagHelper.addSecureFlag(this);
        mBankCardIconView = (ImageView) findViewById(R.id.bank_card_icon);
        mAmountTitleView = (TextView) findViewById(R.id.amount_title);
        mBankNameView = (TextView) findViewById(R.id.bank_name);
        mBankCardNumberView = (TextView) findViewById(R.id.bank_card_number);
        mAvailableAmountView = (TextView) findViewById(R.id.available_amount);
        mAmountView = (ClearableEditText) findViewById(R.id.amount);
        // The net amount and error hint are recomputed on every edit, not only on confirm.
        mAmountView.addTextChangedListener(new SimpleTextWatcher() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateActualAmount();
            }
        });
        mActualAmountLayout = findViewById(R.id.actual_amount_layout);
        mActualAmountView = (TextView) findViewById(R.id.actual_amount);
        mErrorHintView = (TextView) findViewById(R.id.error_hint);
        mFeeAmountView = (TextView) findViewById(R.id.fee_amount);
        mTradePasswordView = (ClearableEditText) findViewById(R.id.trade_password);
        // Intent extras are read on first creation and saved state on recreation. The keys must
        // match onSaveInstanceState, or the card shown on the result screen is lost after
        // recreation.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mAccountType = intent.getIntExtra("account_type", 0);
            mBankIcon = intent.getStringExtra("bank_icon");
            mBankName = intent.getStringExtra("bank_name");
            mBankCardNumber = intent.getStringExtra("bank_card_number");
        } else {
            mAccountType = savedInstanceState.getInt("account_type");
            mBankIcon = savedInstanceState.getString("bank_icon");
            mBankName = savedInstanceState.getString("bank_name");
            mBankCardNumber = savedInstanceState.getString("bank_card_number");
        }
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        findViewById(R.id.forget_trade_password).setOnClickListener(this);
        mConfirmButton = (Button) findViewById(R.id.confirm_cash_withdrawal);
        mConfirmButton.setOnClickListener(this);
        // Must run after mConfirmButton is assigned, because the password field's listener is
        // built with that button.
        initKeyboard();
    }

    private void initKeyboard() {
        mKeyboardUtil = new KeyboardUtil(this, getWindow(), 32);
        mAmountView.setEditTextOnFocusChangeListener(
                OnKeyboardFocusChangeListener.getNormalListener(mKeyboardUtil,
                        mAmountView.getInputEditText()));
        mTradePasswordView.setEditTextOnFocusChangeListener(
                OnKeyboardFocusChangeListener.getSpecialListener(mKeyboardUtil,
                        mTradePasswordView.getInputEditText(), 1, mConfirmButton));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the custom keyboard and consumes the event if hideKeyboard reports
            // it closed something; otherwise default back handling applies.
            if (mKeyboardUtil.hideKeyboard()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.cash_withdrawal);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the layout's message queue runs, after creation has
        // finished, so the refresh spinner can show for the initial load.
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
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchInfo();
    }

    /**
     * The error hint and the net-amount row are never visible together; clearing the hint brings
     * the row back.
     */
    private void showErrorHint(boolean show, String hint) {
        if (show) {
            mErrorHintView.setText(hint);
            mErrorHintView.setVisibility(View.VISIBLE);
            mActualAmountLayout.setVisibility(View.GONE);
        } else {
            mErrorHintView.setText("");
            mErrorHintView.setVisibility(View.GONE);
            mActualAmountLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("account_type", mAccountType);
        outState.putString("bank_icon", mBankIcon);
        outState.putString("bank_name", mBankName);
        outState.putString("bank_card_number", mBankCardNumber);
    }

    /**
     * Converts the typed yuan to cents; longValue truncates fractions of a cent. For example,
     * "12.345" with a 200 fee gives 1234 current and 1034 actual, shown as the net amount if the
     * balance allows. Empty or unparsable text sets both to 0, so the minimum-amount hint appears.
     */
    private void updateActualAmount() {
        String input = mAmountView.getText().toString().trim();
        long actual;
        long current;
        try {
            current = new BigDecimal(input).multiply(BigDecimal.valueOf(100)).longValue();
            actual = current - mFee;
        } catch (NumberFormatException e) {
            current = 0;
            actual = 0;
        }
        // Clamped so an amount at or below the fee shows zero rather than a negative net amount.
        if (actual < 0) actual = 0;
        // The over-balance error takes precedence over the one-yuan minimum when both apply.
        if (current > mCurrentBalance) {
            showErrorHint(true, "取现金额超过可用金额");
        } else if (actual < 100) {
            showErrorHint(true, "实际到账金额需大于等于1元");
        } else {
            showErrorHint(false, null);
        }
        mActualAmountView.setText(BusinessHelper.formatAmountCent2Yuan(actual));
    }

    /**
     * Shows a dialog for the first rule that fails and returns true only when every rule passes.
     * The text is parsed untrimmed here, unlike in updateActualAmount.
     */
    private boolean checkInput() {
        String input = mAmountView.getText().toString();
        if (TextUtils.isEmpty(input)) {
            UiHelper.showConfirm(this, "请输入取现金额");
        } else {
            long amount;
            try {
                amount = new BigDecimal(input)
                        .multiply(BigDecimal.valueOf(100)).longValue();
            } catch (NumberFormatException e) {
                UiHelper.showConfirm(this, "金额格式错误");
                return false;
            }
            // Checks run in order, and only the first failing rule is shown. The password is
            // checked only after all amount rules pass.
            if (amount < 100) {
                UiHelper.showConfirm(this, "取现金额必须大于1元");
            } else if (amount <= mFee) {
                UiHelper.showConfirm(this, "取现金额要大于手续费");
            } else if (amount > mCurrentBalance) {
                UiHelper.showConfirm(this, "取现金额超过可用金额");
            } else if (amount - mFee < 100) {
                UiHelper.showConfirm(this, "实际到账金额需大于等于1元");
            } else if (TextUtils.isEmpty(mTradePasswordView.getText().toString())) {
                UiHelper.showConfirm(this, "请输入交易密码");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the spinner on and requests balance data for mAccountType. Every callback path turns
     * the spinner off, whether the data is used, the error code is non-zero (toast) or the server
     * fails.
     */
    private void fetchInfo() {
        mSwipeRefreshLayout.setRefreshing(true);
        RequestHelper
                .getRequest("https://app.service.example/app/withdraw/bankBalance", new TypeReference<HttpResult<JSONObject>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                }, new SimpleCallback<HttpResult<JSONObject>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<JSONObject> response) {
                        if (response.getErrorCode() == 0) {
                            JSONObject jsonObject = response.getData();
                            // A success code with no data leaves the fee, balance and card
                            // unchanged.
                            if (jsonObject != null) {
                                mFee = jsonObject.getLongValue("fee");
                                mFeeAmountView.setText(BusinessHelper.formatAmountCent2Yuan(mFee) + "元");
                                // mFee + 100 cents is the smallest amount that leaves one yuan
                                // after the fee.
                                mAmountView.getInputEditText().setHint("输入大于" + BusinessHelper.formatAmountCent2Yuan(mFee + 100) + "元的金额");
                                if (mAccountType == 2) {
                                    mAmountTitleView.setText("理财可用余额（元）");
                                    setFinancingData(jsonObject);
                                } else {
                                    mAmountTitleView.setText("网贷可用余额（元）");
                                    setP2pData(jsonObject);
                                }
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
                .addParameter("accountType", String.valueOf(mAccountType))
                .enqueue();
    }

    /**
     * Financing accounts read their balance and card from the huli-prefixed keys.
     */
    private void setFinancingData(JSONObject jsonObject) {
        if (jsonObject != null) {
            mCurrentBalance = jsonObject.getLongValue("huliCurrentBalance");
            mAvailableAmountView.setText(BusinessHelper.formatAmountCent2Yuan(mCurrentBalance));
            JSONObject huliBankInfo = jsonObject.getJSONObject("huliBankInfo");
            setBankInfo(huliBankInfo);
        }
    }

    /**
     * Any account type other than 2 reads the p2p-prefixed keys.
     */
    private void setP2pData(JSONObject jsonObject) {
        mCurrentBalance = jsonObject.getLongValue("p2pCurrentBalance");
        mAvailableAmountView.setText(BusinessHelper.formatAmountCent2Yuan(mCurrentBalance));
        JSONObject p2pBankInfo = jsonObject.getJSONObject("p2pBankInfo");
        setBankInfo(p2pBankInfo);
    }

    /**
     * Server values overwrite the card fields taken from the intent, so the result screen receives
     * them. If bankInfo is absent, the intent values and the current views are kept.
     */
    private void setBankInfo(JSONObject bankInfo) {
        if (bankInfo != null) {
            mBankCardNumber = bankInfo.getString("bankCardNo");
            mBankIcon = bankInfo.getString("icon");
            mBankName = bankInfo.getString("bankName");
            BitmapUtil.into(mBankIcon, mBankCardIconView);
            mBankNameView.setText(mBankName);
            mBankCardNumberView.setText(BusinessHelper.formatBankNumber(mBankCardNumber));
        }
    }

    /**
     * Reached only after checkInput passes, so the amount parses here. The blocking dialog is
     * shown before the request and dismissed in both callbacks. dismissAllowingStateLoss is used
     * because the response may arrive after the activity state is saved.
     */
    private void cashWithdrawal() {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        blockedDialogFragment.updateMessage("取现中，请稍后...");
        blockedDialogFragment.show(ft, "block_dialog");
        Map<String, String> params = new HashMap<String, String>();
        params.put("payPassword", mTradePasswordView.getText().toString());
        params.put("accountType", String.valueOf(mAccountType));
        // The trimmed input is cut to two decimals without rounding up and sent as a double's
        // string form; for example, "12.349" is sent as "12.34".
        params.put("amount", String.valueOf(new BigDecimal(mAmountView.getText().toString().trim())
                .setScale(2, BigDecimal.ROUND_DOWN).doubleValue()));
        RequestHelper
                .getRequest("https://app.service.example/app/withdraw/doWithdraw", new TypeReference<HttpResult<JSONObject>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                }, new SimpleCallback<HttpResult<JSONObject>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<JSONObject> response) {
                        blockedDialogFragment.dismissAllowingStateLoss();
                        if (response.getErrorCode() == 0) {
                            // This screen finishes before the result screen starts, so going back
                            // from the result screen does not return here. realAmount is attached
                            // only when the response has data.
                            finish();
                            Intent intent = new Intent(CashWithdrawalActivity.this, CashWithdrawalResultActivity.class);
                            JSONObject jsonObject = response.getData();
                            intent.putExtra("data", makeResultEntity(jsonObject));
                            intent.putExtra("bank_icon", mBankIcon);
                            intent.putExtra("bank_name", mBankName);
                            intent.putExtra("bank_card_number", mBankCardNumber);
                            if (jsonObject != null) {
                                intent.putExtra("amount", jsonObject.getDoubleValue("realAmount"));
                            }
                            BusinessHelper.triggerAfterMoneyChanged();
                            startActivity(intent);
                        } else {
                            toastErrorMessage();
                        }
                    }

                    @Override
                    public void onServerError() {
                        blockedDialogFragment.dismissAllowingStateLoss();
                    }
                })
                .addParameters(params)
                .enqueue();
    }

    /**
     * Builds the two-step progress list for the result screen: the application step is marked done
     * with its time, and the arrival step is pending with the expected time. Null data yields an
     * empty list plus a toast.
     */
    private ArrayList<ProgressResult> makeResultEntity(JSONObject response) {
        ArrayList<ProgressResult> data = new ArrayList<ProgressResult>();
        if (response == null) {
            new ToastBuilder("充值结果格式错误").setDuration(1).show();
        } else {
            DefaultProgressResult entity1 = new DefaultProgressResult();
            entity1.setTitle("申请取现");
            entity1.setDesc(response.getString("withdrawTime"));
            entity1.setDone(true);
            DefaultProgressResult entity2 = new DefaultProgressResult();
            entity2.setTitle("预计到账时间");
            entity2.setDesc(response.getString("arriveTime"));
            entity2.setDone(false);
            data.add(entity1);
            data.add(entity2);
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        // The custom keyboard is hidden for every click before the action is dispatched.
        mKeyboardUtil.hideKeyboard();
        switch (v.getId()) {
            case R.id.forget_trade_password:
                BusinessHelper.gotoSetTradePasswordActivity(this);
                break;
            case R.id.confirm_cash_withdrawal:
                // The withdrawal is submitted only when every input rule passes.
                if (checkInput()) {
                    cashWithdrawal();
                }
                break;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
