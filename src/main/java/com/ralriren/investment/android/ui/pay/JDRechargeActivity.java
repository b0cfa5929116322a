/*
 * The quick-recharge screen. It takes the amount, bank id and card number from the intent, or from
 * saved state after recreation. It collects a phone number and a verification code and passes both
 * to JDRechargeApi. "Get code" checks the phone number and the minimum amount, starts a 60-second
 * countdown on the button, then asks for a code. "Next" checks the amount and submits the
 * recharge. The recharge start class is kept in RechargeManager, so it is saved and restored
 * alongside the extras.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.pay.api.JDRechargeApi;
import com.ralriren.investment.android.ui.pay.api.RechargeManager;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.OnFocusChangeReplaceEditorBgListener;
import com.ralriren.investment.android.widget.SimpleTextWatcher;

/**
 * 京东快捷充值-发送验证码和充值
 */
public class JDRechargeActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * These keys name both the intent extras and the saved-state entries.
     */
    public static final String PARAM_AMOUNT = "PARAM_AMOUNT";
    public static final String PARAM_BANKID = "PARAM_BANKID";
    public static final String PARAM_BANKCARNO = "PARAM_BANKCARNO";

    private static final String TAG = JDRechargeActivity.class.getSimpleName();

    private long mRechargeAmount;

    private String mBankId;

    private String mBankCardNo;

    private ClearableEditText mPhoneNum;

    private TextView mGetIdentifyCode;

    private EditText mIdentifyCode;

    private ImageView mClearIdentifyButton;

    private Button mNextButton;

    private CountDownTimer mCountDownTimer;

    /**
     * This is false while a countdown is running and true once it finishes.
     */
    private boolean mEnableControlCountdownButton = true;

    private JDRechargeApi mJDRechargeApi;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_recharge);
        initView();
        // A fresh launch reads the intent. A recreated instance reads the bundle written by
        // onSaveInstanceState, and also puts back RechargeManager's start class, which the
        // activity itself does not hold.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mRechargeAmount = intent.getLongExtra(PARAM_AMOUNT, 0);
            mBankId = intent.getStringExtra(PARAM_BANKID);
            mBankCardNo = intent.getStringExtra(PARAM_BANKCARNO);
        } else {
            mRechargeAmount = savedInstanceState.getLong(PARAM_AMOUNT, 0);
            mBankId = savedInstanceState.getString(PARAM_BANKID);
            mBankCardNo = savedInstanceState.getString(PARAM_BANKCARNO);
            RechargeManager.setStartClass((Class) savedInstanceState.getSerializable("start_class"));
        }
        // The API object is created after the fields are set. Every onCreate builds a new one.
        mJDRechargeApi = new JDRechargeApi(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.recharge);
    }

    private void initView() {
        mNextButton = (Button) findViewById(R.id.next);
        mPhoneNum = (ClearableEditText) findViewById(R.id.cell_number);
        View identifyCodeLayout = findViewById(R.id.identify_code_layout);
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        mIdentifyCode.setOnFocusChangeListener(new OnFocusChangeReplaceEditorBgListener(identifyCodeLayout));
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);
        mClearIdentifyButton = (ImageView) findViewById(R.id.clear_identify_code);
        mClearIdentifyButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mGetIdentifyCode.setOnClickListener(this);

        // The clear icon and the next button follow the code field: both are active only when it
        // holds at least one character.
        mIdentifyCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mClearIdentifyButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mNextButton.setEnabled(s.length() > 0);
            }
        });
        // A watcher only fires on changes, so the next button's starting state is set here.
        mNextButton.setEnabled(mIdentifyCode.getText().length() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                String validCode = mIdentifyCode.getText().toString();
                // Amounts under 100 are stopped locally with a dialog and never reach the API. The
                // same check guards the code request.
                if (mRechargeAmount < 100) {
                    UiHelper.showConfirm(this, "充值金额最少为100");
                } else {
                    mJDRechargeApi.doRecharge(mRechargeAmount, mPhoneNum.getText().toString(),
                            validCode, mBankId, mBankCardNo);
                }
                break;
            case R.id.clear_identify_code:
                mIdentifyCode.setText("");
                break;
            case R.id.get_identify_code:
                String phoneNum = mPhoneNum.getText().toString();
                if (!AppHelper.isPhoneNumber(phoneNum)) {
                    UiHelper.showConfirm(this, getString(R.string.input_right_phone_number));
                } else {
                    if (mRechargeAmount < 100) {
                        UiHelper.showConfirm(this, "充值金额最少为100");
                    } else {
                        // The countdown starts before the request, so the button is disabled at
                        // once, whatever the request's outcome.
                        startCountDown(60000);
                        mJDRechargeApi.getIdentifyCode(mRechargeAmount, phoneNum, mBankId, mBankCardNo);
                    }
                }
                break;
            case R.id.clear_cell_number:
                mPhoneNum.setText("");
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These are the values that onCreate reads back when savedInstanceState is not null.
        outState.putLong(PARAM_AMOUNT, mRechargeAmount);
        outState.putString(PARAM_BANKID, mBankId);
        outState.putString(PARAM_BANKCARNO, mBankCardNo);
        outState.putSerializable("start_class", RechargeManager.getStartClass());
        super.onSaveInstanceState(outState);
    }

    /**
     * 开始倒计时
     *
     * @param totalTime 时间
     */
    public void startCountDown(final long totalTime) {
        // The button stays disabled and shows whole seconds: 60000 ms shows "60S".
        mGetIdentifyCode.setEnabled(false);
        mGetIdentifyCode.setText(totalTime / 1000 + "S");
        // Any earlier timer is cancelled, so only one countdown ever updates the button.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label shows remaining seconds rounded down, for example 59400 ms shows
                // "59S".
                mGetIdentifyCode.setText(String.valueOf(millisUntilFinished / 1000) + "S");
            }

            @Override
            public void onFinish() {
                // When time runs out, the button is re-enabled only if the phone field holds
                // exactly 11 characters.
                mGetIdentifyCode.setEnabled(
                        mPhoneNum.getText().toString().length() == 11);
                mEnableControlCountdownButton = true;
                mGetIdentifyCode.setText("重新获取");
            }
        };
        mCountDownTimer.start();
        mEnableControlCountdownButton = false;
    }

    /**
     * 结束倒计时
     */
    public void stopCountDown() {
        // Cancelling leaves the label and enabled state as they were. Only onFinish restores them.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer keeps running while the screen is stopped and is cancelled only when it is
        // destroyed.
        stopCountDown();
    }
}
