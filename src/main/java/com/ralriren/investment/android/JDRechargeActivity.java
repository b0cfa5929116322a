/*
 * Collects a phone number and an identify code for a recharge whose amount, bank id and card
 * number arrive as intent extras. It hands both the code request and the recharge to
 * JDRechargeApi. onSaveInstanceState saves those three values and RechargeManager's start class,
 * and onCreate reads them back when the activity is recreated. Requesting a code starts a
 * 60-second countdown on the get-code label. While it runs, mEnableControlCountdownButton is
 * false, so the phone field's watcher cannot re-enable the label early.
 */
package com.ralriren.investment.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriren.investment.android.api.JDRechargeApi;
import com.ralriren.investment.android.api.RechargeManager;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.utils.UiHelper;

public class JDRechargeActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Extra keys, also reused as keys in the saved-instance bundle.
     */
    public static final String PARAM_AMOUNT = "PARAM_AMOUNT";
    public static final String PARAM_BANKID = "PARAM_BANKID";
    public static final String PARAM_BANKCARNO = "PARAM_BANKCARNO";

    private static final String TAG = JDRechargeActivity.class.getSimpleName();

    private EditText mPhoneNum;
    private EditText mIdentifyCode;
    private TextView mGetIdentifyCode;
    private Button mNextButton;
    private ImageView mClearPhoneNumButton;
    private ImageView mClearIdentifyButton;

    /**
     * Read as a long with default 0, so a missing extra fails the minimum of 100 checked in
     * onClick.
     */
    private long mRechargeAmount;
    private String mBankId;
    private String mBankCardNo;

    private JDRechargeApi mJDRechargeApi;
    private CountDownTimer mCountDownTimer;
    /**
     * False while a countdown runs. It gates the get-code label in the phone watcher.
     */
    private boolean mEnableControlCountdownButton = true;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_recharge);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);

        setupTitleBar(R.string.recharge);

        initView();

        // A fresh start reads the intent extras. A recreation reads the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mRechargeAmount = intent.getLongExtra(PARAM_AMOUNT, 0);
            mBankId = intent.getStringExtra(PARAM_BANKID);
            mBankCardNo = intent.getStringExtra(PARAM_BANKCARNO);
        } else {
            mRechargeAmount = savedInstanceState.getLong(PARAM_AMOUNT, 0);
            mBankId = savedInstanceState.getString(PARAM_BANKID);
            mBankCardNo = savedInstanceState.getString(PARAM_BANKCARNO);
            // RechargeManager's start class is set statically, and static state does not survive
            // the process being recreated, so it is put back from the bundle.
            RechargeManager.setStartClass((Class<?>) savedInstanceState.getSerializable("start_class"));
        }
        mJDRechargeApi = new JDRechargeApi(this);
    }

    private void initView() {
        mNextButton = (Button) findViewById(R.id.next);
        mPhoneNum = (EditText) findViewById(R.id.cell_number);
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);
        mClearPhoneNumButton = (ImageView) findViewById(R.id.clear_cell_number);
        mClearIdentifyButton = (ImageView) findViewById(R.id.clear_identify_code);

        mClearIdentifyButton.setOnClickListener(this);
        mClearPhoneNumButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mGetIdentifyCode.setOnClickListener(this);

        mPhoneNum.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mClearPhoneNumButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // The label is enabled only at exactly 11 characters and only when no countdown is
                // running.
                mGetIdentifyCode.setEnabled(s.length() == 11 && mEnableControlCountdownButton);
            }
        });

        mIdentifyCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mClearIdentifyButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mNextButton.setEnabled(s.length() > 0);
            }
        });

        // Sets the starting states before any typing. The countdown flag is still true at this
        // point.
        mGetIdentifyCode.setEnabled(mPhoneNum.getText().length() == 11);
        mNextButton.setEnabled(mIdentifyCode.getText().length() > 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                String identifyCode = mIdentifyCode.getText().toString();
                // Amounts below 100 stop with a dialog before any request is made. The same check
                // guards the code request below.
                if (mRechargeAmount < 100) {
                    UiHelper.showConfirm(this, "充值金额最少为100");
                    return;
                }
                mJDRechargeApi.doRecharge(mRechargeAmount, mPhoneNum.getText().toString(), identifyCode, mBankId, mBankCardNo);
                break;
            case R.id.clear_cell_number:
                mPhoneNum.setText("");
                break;
            case R.id.clear_identify_code:
                mIdentifyCode.setText("");
                break;
            case R.id.get_identify_code:
                String phoneNumStr = mPhoneNum.getText().toString();
                // The full number check runs here, because the watcher only counts characters.
                if (!AppHelper.isPhoneNumber(phoneNumStr)) {
                    UiHelper.showConfirm(this, getString(R.string.input_right_phone_number));
                    return;
                }
                if (mRechargeAmount < 100) {
                    UiHelper.showConfirm(this, "充值金额最少为100");
                    return;
                }
                // The countdown starts before the request is sent, so the label stays locked for
                // 60 seconds whatever the request's outcome.
                startCountDown(60 * 1000);
                mJDRechargeApi.getIdentifyCode(mRechargeAmount, phoneNumStr, mBankId, mBankCardNo);
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys onCreate reads back. start_class carries RechargeManager's start
        // class.
        outState.putLong(PARAM_AMOUNT, mRechargeAmount);
        outState.putString(PARAM_BANKID, mBankId);
        outState.putString(PARAM_BANKCARNO, mBankCardNo);
        outState.putSerializable("start_class", RechargeManager.getStartClass());
        super.onSaveInstanceState(outState);
    }

    /**
     * totalTime is in milliseconds. With 60000 the label shows 60S at once, updates each second,
     * and reaches onFinish after a minute.
     */
    public void startCountDown(long totalTime) {
        mGetIdentifyCode.setEnabled(false);
        mGetIdentifyCode.setText(String.valueOf(totalTime / 1000) + "S");

        // Cancels any running timer so two timers never write the label at the same time.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mCountDownTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 59999 ms shows 59S.
                mGetIdentifyCode.setText(String.valueOf(millisUntilFinished / 1000) + "S");
            }

            @Override
            public void onFinish() {
                // Re-enabled only if the number still has 11 characters. Otherwise the watcher
                // enables it once the number does.
                mGetIdentifyCode.setEnabled(mPhoneNum.getText().toString().length() == 11);
                mEnableControlCountdownButton = true;

                mGetIdentifyCode.setText("重新获取");
            }
        };
        mCountDownTimer.start();
        // Cleared after the timer starts, so the phone watcher cannot enable the label while it
        // counts.
        mEnableControlCountdownButton = false;
    }

    public void stopCountDown() {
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
