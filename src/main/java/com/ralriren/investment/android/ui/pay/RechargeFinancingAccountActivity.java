/*
 * Lets a user who already has a bound card top up an account by entering an amount and a trade
 * password. onCreate builds the views and restores the bank info, taking the saved state first and
 * the launching intent's "bank_info" extra otherwise. It then fills the card header, starts an
 * async announcement fetch and attaches a custom keyboard to both input fields. Tapping the
 * recharge button validates the input in onClick, and requestCharge posts it behind a blocking
 * dialog. For error codes 0, 2 and 3, requestCharge replaces this screen with
 * BindAndRechargeResultActivity.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.huli.keyboard.KeyboardUtil;
import com.huli.keyboard.OnKeyboardFocusChangeListener;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.MyBankInfoEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class RechargeFinancingAccountActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = RechargeActivity.class.getSimpleName();

    private View mAnnouncementLayout;
    private TextView mAnnouncementTextView;
    private ImageView mBankIconImageView;
    private ClearableEditText mPasswordEditText;
    private TextView mBankNameTextView;
    private TextView mBankCardNumberTextView;
    private ClearableEditText mRechargeAmountEditText;
    private Button mRechargeButton;
    /**
     * Card and limit data that drive both the header and the amount checks; kept across recreation
     * through onSaveInstanceState under the "bank_info" key.
     */
    private MyBankInfoEntity mBankInfo;
    private TextView mBankHint;

    /**
     * Custom keyboard shared by both input fields; it is created in initKeyboard, so onKeyDown and
     * onClick rely on onCreate having run.
     */
    private KeyboardUtil mKeyboardUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_invest_account);
        SecureFlagHelper.addSecureFlag(this);
        // initView must run first, because refreshView, refreshAnnouncement and initKeyboard all
        // write to, or attach listeners on, the views it looks up.
        initView();
        // A saved bundle takes priority over the intent so the bank info survives recreation; the
        // intent extra is read only on a fresh start.
        if (savedInstanceState != null) {
            mBankInfo = savedInstanceState.getParcelable("bank_info");
        } else {
            mBankInfo = getIntent().getParcelableExtra("bank_info");
        }
        refreshView(mBankInfo);
        refreshAnnouncement();
        initKeyboard();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the savedInstanceState branch in onCreate, and the key must match on both
        // sides.
        outState.putParcelable("bank_info", mBankInfo);
    }

    private void initKeyboard() {
        mKeyboardUtil = new KeyboardUtil(this, getWindow(), 32);
        // The amount field gets the normal listener and the password field the special one, each
        // bound to the field's inner EditText rather than to the ClearableEditText wrapper.
        mRechargeAmountEditText.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener
                .getNormalListener(mKeyboardUtil, mRechargeAmountEditText.getInputEditText()));
        mPasswordEditText.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener
                .getSpecialListener(mKeyboardUtil, mPasswordEditText.getInputEditText(), 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // && binds tighter than ||, so a back press is consumed when hideKeyboard() returns true;
        // any other key, or a back press where it returns false, falls through to super.
        return keyCode == KeyEvent.KEYCODE_BACK && mKeyboardUtil.hideKeyboard() || super.onKeyDown(keyCode, event);
    }

    private void initView() {
        mAnnouncementLayout = findViewById(R.id.announcement_layout);
        mAnnouncementTextView = (TextView)findViewById(R.id.announcement);

        mBankIconImageView = (ImageView) findViewById(R.id.bank_icon);
        mPasswordEditText = (ClearableEditText) findViewById(R.id.password);
        mBankNameTextView = (TextView) findViewById(R.id.bank_name);
        mBankCardNumberTextView = (TextView) findViewById(R.id.bank_card_number);
        mRechargeAmountEditText = (ClearableEditText) findViewById(R.id.recharge_amount);
        // Both clickable views route to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.forget_trade_password).setOnClickListener(this);
        mRechargeButton = (Button) findViewById(R.id.recharge_immediately);
        mRechargeButton.setOnClickListener(this);
        mBankHint = (TextView) findViewById(R.id.bank_hint);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.recharge);

    }

    /**
     * Fetches an HTML notice. A non-empty body is shown with working links and an empty one hides
     * the block. No server-error handler is given, so on failure the layout keeps whatever
     * visibility the layout file sets.
     */
    private void refreshAnnouncement() {
        RequestHelper.getRequest("https://help.lender.example/text/android_tlpay_recharge.htm", "GET", new TypeReference<String>(){},
                new SimpleCallback<String>() {

                    @Override
                    public void onResponseSuccessful(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            mAnnouncementLayout.setVisibility(View.VISIBLE);
                            mAnnouncementTextView.setText(AppHtmlParser.fromHtml(response));
                            // Without LinkMovementMethod, the links produced from the HTML would
                            // render but would not respond to taps.
                            mAnnouncementTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            mAnnouncementLayout.setVisibility(View.GONE);
                        }
                    }
                }).enqueue();
    }

    private void refreshView(MyBankInfoEntity bankInfo) {
        // With null bank info, the header views keep their layout defaults.
        if (bankInfo != null) {
            BitmapUtil.into(bankInfo.getIcon(), mBankIconImageView);
            mBankNameTextView.setText(bankInfo.getBankName());
            mBankCardNumberTextView.setText(BusinessHelper.formatBankNumber(mBankInfo.getBankCardNo()));
            // The bank name and the limit fill the bank_amount_limit format string, in that order.
            mBankHint.setText(String.format(getString(R.string.bank_amount_limit), bankInfo.getBankName(),
                    bankInfo.getLimitAmount()));
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        super.prepareOptionsMenu(menu);
        // No menu items are shown on this screen.
        MenuHelper.hideAllMenus(menu);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first so it closes whichever view was tapped.
        mKeyboardUtil.hideKeyboard();
        switch (v.getId()) {
            case R.id.forget_trade_password:
                BusinessHelper.gotoSetTradePasswordActivity(this);
                break;
            case R.id.recharge_immediately:
                final String rechargeAmount = mRechargeAmountEditText.getText().toString();
                String password = mPasswordEditText.getText().toString().trim();
                // The checks run in order and stop at the first failure: empty amount, more than
                // 10 characters, below 100, above the card limit, empty password.
                if (TextUtils.isEmpty(rechargeAmount)) {
                    Toast.makeText(this, R.string.input_recharge_amount_hint, Toast.LENGTH_LONG).show();
                } else if (rechargeAmount.length() > 10) {
                    Toast.makeText(this, R.string.amount_overflow_hint, Toast.LENGTH_LONG).show();
                } else {
                    long amount = Long.parseLong(rechargeAmount);
                    // Worked example: "50" parses to 50 and fails here, while "600" passes; with a
                    // limit of 500.0, "600" then fails the next check.
                    if (amount < 100) {
                        Toast.makeText(this, "单次充值金额至少为100元", Toast.LENGTH_LONG).show();
                    } else if (amount > mBankInfo.getLimitAmountDouble()) {
                        Toast.makeText(this, "单次充值金额最多为" + mBankInfo.getLimitAmount() + "元", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(this, R.string.input_trade_password_hint, Toast.LENGTH_LONG).show();
                    } else {
                        // A charge is sent only when the bind type is "2"; for any other bind type
                        // the click ends with no request and no message.
                        if (mBankInfo != null && "2".equals(mBankInfo.getBindType()))
                            requestCharge(password, rechargeAmount, mBankInfo.getBankCode(), mBankInfo.getBankCardNo());
                    }
                }
                break;
        }
    }

    /**
     * Sends the raw amount string, not the parsed long, along with the password and the card
     * details.
     */
    private void requestCharge(String payPassword, final String amount, String bankCode, String bankCardNo) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        // The blocking dialog stays up until a response or a server error arrives, and both
        // callbacks dismiss it.
        mBlockedDialogFragment.show(ft, "block_dialog");

        Map<String, String> params = new HashMap<>();
        params.put("payPassword", payPassword);
        params.put("amount", amount);
        params.put("bankCode", bankCode);
        params.put("bankCardNo", bankCardNo);
        //network request
        RequestHelper.getRequest("https://app.lender.example/app/pay/tl_charge", new TypeReference<HttpResult<String>>(){},
                new SimpleCallback<HttpResult<String>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<String> response) {
                        int errorCode = response.getErrorCode();
                        // Error codes 0, 2 and 3 each open BindAndRechargeResultActivity with a
                        // different "ts" value and finish this screen. Code 0 passes the amount,
                        // while 2 and 3 pass the server message as "hint". Any other code only
                        // shows a toast and leaves the user here to try again.
                        if (errorCode == 0) {
                            // success
                            BusinessHelper.triggerAfterMoneyChanged();
                            Intent intent = new Intent(RechargeFinancingAccountActivity.this, BindAndRechargeResultActivity.class);
                            intent.putExtra("ts", 100002);
                            intent.putExtra("amount", amount);
                            startActivity(intent);
                            finish();
                        } else if (errorCode == 2) {
                            Intent intent = new Intent(RechargeFinancingAccountActivity.this, BindAndRechargeResultActivity.class);
                            intent.putExtra("ts", 100003);
                            intent.putExtra("hint", response.getErrorMessage());
                            startActivity(intent);
                            finish();
                        } else if (errorCode == 3) {
                            Intent intent = new Intent(RechargeFinancingAccountActivity.this, BindAndRechargeResultActivity.class);
                            intent.putExtra("ts", 100001);
                            intent.putExtra("hint", response.getErrorMessage());
                            startActivity(intent);
                            finish();
                        } else {
                            toastErrorMessage();
                        }
                        // dismissAllowingStateLoss is used because the response can arrive after
                        // the activity has saved its state or called finish(), and a plain
                        // dismiss() would throw there.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }).addParameters(params).enqueue();
    }
}
