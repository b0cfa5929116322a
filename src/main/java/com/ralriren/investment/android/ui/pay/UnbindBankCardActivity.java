/*
 * Unbinds a bank card of the account type given by the "type" extra: 1 is the lending card and 2
 * is the wealth card, going by the hint and title strings, and 1 is the default. The user enters
 * the card number, name, id5, pay password and an SMS code. The fetch-code button requests an SMS
 * for that account type. The confirm button checks that all five fields are non-empty, then sends
 * the unbind request. Both requests show a blocking dialog until a callback arrives. On error
 * codes 0 and 2 the UnbindBankCardResultActivity is started for a result, and this form finishes
 * only when that screen returns RESULT_OK.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.huli.keyboard.KeyboardUtil;
import com.huli.keyboard.OnKeyboardFocusChangeListener;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.CountDownTextView;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

/**
 * 解绑银行卡
 * 输入信息：银行卡号、姓名、身份证、支付密码、手机短信验证码
 */
public class UnbindBankCardActivity extends CommonBaseActivity
        implements View.OnClickListener {

    private static final String TAG = UnbindBankCardActivity.class.getSimpleName();
    /**
     * Request code for the result screen; onActivityResult matches it before finishing this form.
     */
    private static final int REQUEST_WAIT_FINISH = 2;

    /**
     * Account type, restored from saved state or the intent, and sent as the accountType parameter
     * on both the SMS and the unbind requests.
     */
    private int mBankInfoType;

    private ClearableEditText mBankCardNumberEditText;
    private ClearableEditText mNameEditText;
    private ClearableEditText mId5EditText;
    private ClearableEditText mPayPasswordEditText;
    private ClearableEditText mAuthCodeEditText;
    private CountDownTextView mFetchCodeTextView;

    private KeyboardUtil mKeyboardUtil;

    public UnbindBankCardActivity() {
        // References Hack only when PatchVerifier.PREVENT_VERIFY is set, and swallows any
        // Throwable so construction cannot fail here.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_bank_card);
        SecureFlagHelper.addSecureFlag(this);
        // Saved state is read before the launching intent, so the type survives recreation;
        // onSaveInstanceState writes the same "type" key.
        if (savedInstanceState != null) {
            mBankInfoType = savedInstanceState.getInt("type", 1);
        } else {
            mBankInfoType = getIntent().getIntExtra("type", 1);
        }
        // initView must run before initKeyboard, because initKeyboard dereferences the edit-text
        // fields that initView assigns.
        initView();
        initKeyboard();
    }

    private void initKeyboard() {
        // One KeyboardUtil is shared by all five fields; onKeyDown and onClick call it directly,
        // so it must exist once onCreate returns.
        mKeyboardUtil = new KeyboardUtil(UnbindBankCardActivity.this, getWindow(), 32);
        mBankCardNumberEditText.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getNormalListener(
                mKeyboardUtil, mBankCardNumberEditText.getInputEditText()));
        mNameEditText.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getNormalListener(
                mKeyboardUtil, mNameEditText.getInputEditText()));
        // The id5 and pay password fields get the special listener, each with its own mode
        // argument, while the other three fields use the normal listener.
        mId5EditText.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getSpecialListener(
                mKeyboardUtil, mId5EditText.getInputEditText(), 4));
        mAuthCodeEditText.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getNormalListener(
                mKeyboardUtil, mAuthCodeEditText.getInputEditText()));
        mPayPasswordEditText.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getSpecialListener(
                mKeyboardUtil, mPayPasswordEditText.getInputEditText(), 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When hideKeyboard returns true the back press is consumed, so only the keyboard closes;
        // otherwise default back handling runs and can finish the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode && mKeyboardUtil.hideKeyboard()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {

        mBankCardNumberEditText = (ClearableEditText) findViewById(R.id.bank_card);
        // Any type other than 1 gets the wealth-card hint, whereas onPostCreate sets no title for
        // types other than 1 and 2.
        mBankCardNumberEditText.setTextHint(mBankInfoType == 1 ?
                "输入原网贷银行卡卡号" : "输入原理财银行卡卡号");
        findViewById(R.id.sure_bind_bank).setOnClickListener(this);

        mNameEditText = (ClearableEditText) findViewById(R.id.name);
        mId5EditText = (ClearableEditText) findViewById(R.id.id5);
        mPayPasswordEditText = (ClearableEditText) findViewById(R.id.pay_password);
        mAuthCodeEditText = (ClearableEditText) findViewById(R.id.auth_code);

        mFetchCodeTextView = (CountDownTextView) findViewById(R.id.fetch_code);
        mFetchCodeTextView.setOnClickListener(this);

        findViewById(R.id.forget_trade_password).setOnClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", mBankInfoType);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A type that is neither 1 nor 2 keeps whatever title the base activity set.
        if (mBankInfoType == 2) {
            setTitle("解绑理财银行卡");
        } else if (mBankInfoType == 1) {
            setTitle("解绑网贷银行卡");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click hides the custom keyboard first, including clicks that start a request or
        // open another screen.
        mKeyboardUtil.hideKeyboard();
        switch (v.getId()) {
            case R.id.fetch_code:
                requestSmsCode();
                break;
            case R.id.sure_bind_bank:
                // Values are trimmed, so a field holding only spaces counts as empty and blocks
                // submission with a generic toast. Only emptiness is checked here; no format is
                // checked.
                String name = mNameEditText.getText().toString().trim();
                String id5 = mId5EditText.getText().toString().trim();
                String bankCard = mBankCardNumberEditText.getText().toString().trim();
                String payPassword = mPayPasswordEditText.getText().toString().trim();
                String authCode = mAuthCodeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id5)
                        || TextUtils.isEmpty(bankCard) || TextUtils.isEmpty(payPassword)
                        || TextUtils.isEmpty(authCode)) {
                    new ToastBuilder("输入信息有误，请重试").show();
                } else {
                    requestUnBind(name, id5, bankCard, payPassword, authCode);
                }
                break;
            case R.id.forget_trade_password:
                BusinessHelper.gotoSetTradePasswordActivity(UnbindBankCardActivity.this);
                break;
            default:
                break;
        }

    }

    private void requestSmsCode() {
        // The blocking dialog is shown before the request is queued. Both callbacks dismiss it
        // with dismissAllowingStateLoss, which still works if the activity has already saved its
        // state.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        // The SMS request carries only the account type; no field values are sent with it.
        RequestHelper.getRequest("https://app.lending.example/app/pay/unbindSendSms", new TypeReference<HttpResult<String>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
        }, new SimpleCallback<HttpResult<String>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<String> response) {
                // Error code 0 starts the countdown on the fetch button. Any other code shows a
                // toast via toastErrorMessage and leaves the button as it was.
                if (response.getErrorCode() == 0) {
                    mFetchCodeTextView.startTime();
                } else {
                    toastErrorMessage();
                }
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("accountType", String.valueOf(mBankInfoType))
                .enqueue();
    }

    private void requestUnBind(String name, String id5, String bankCard, String payPassword,
            String authCode) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://app.lending.example/app/pay/unbindUserBankCard", new TypeReference<HttpResult<String>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
        }, new SimpleCallback<HttpResult<String>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<String> response) {
                // Code 0 means success, 1 means a failure shown as a toast on this form, and 2
                // means a failure shown on the result page. Any other code only dismisses the
                // dialog.
                if (response.getErrorCode() == 0) {
                    //解绑银行卡成功
                    //触发账户相关数据，及银行卡相关数据刷新
                    BusinessHelper.triggerAfterBankCardStatusChanged();
                    // The account data refresh is triggered before the result page opens, so later
                    // screens see the changed card status.
                    Intent intent = new Intent(UnbindBankCardActivity.this, UnbindBankCardResultActivity.class);
                    intent.putExtra("type", mBankInfoType);
                    intent.putExtra("result", UnbindBankCardResultActivity.UNBIND_CARD_SUCCESS);
                    // The hint depends on the type; an unknown type sends no hint, and the result
                    // page then hides its hint view.
                    if (mBankInfoType == 2) {
                        intent.putExtra("hint", "为了您能正常充值、取现，请绑定新的理财银行卡");
                    } else if (mBankInfoType == 1) {
                        intent.putExtra("hint", "为了您能正常充值、取现，请绑定新的网贷银行卡");
                    }
                    // The page is started for a result, so that closing it with RESULT_OK also
                    // finishes this form through onActivityResult.
                    startActivityForResult(intent, REQUEST_WAIT_FINISH);
                } else if (response.getErrorCode() == 1) {
                    //解绑银行卡失败
                    toastErrorMessage();
                } else if (response.getErrorCode() == 2) {
                    //解绑银行卡失败
                    Intent intent = new Intent(UnbindBankCardActivity.this, UnbindBankCardResultActivity.class);
                    intent.putExtra("type", mBankInfoType);
                    intent.putExtra("result", UnbindBankCardResultActivity.UNBIND_CARD_ERROR);
                    // For code 2, the server's own error message becomes the hint on the result
                    // page.
                    intent.putExtra("hint", response.getErrorMessage());
                    startActivityForResult(intent, REQUEST_WAIT_FINISH);
                }
                // Dismissal comes after any result page is started, and it runs for every error
                // code.
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("realName", name)
                .addParameter("id5", id5)
                .addParameter("oldCardNo", bankCard)
                .addParameter("payPassword", payPassword)
                .addParameter("smsCode", authCode)
                .addParameter("accountType", String.valueOf(mBankInfoType))
                .enqueue();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A retry on the result page finishes it without setting a result (RESULT_CANCELED), so
        // this form stays open with its input intact.
        if (requestCode == REQUEST_WAIT_FINISH && resultCode == RESULT_OK) {
            finish();
        }
    }
}
