/*
 * A screen where the user sets a trade password by requesting an SMS or voice code and submitting
 * it with the new password. Opening the screen when the user is not real-name authenticated shows
 * a modal prompt that either finishes the activity or launches FillUserDataActivity, and it keeps
 * coming back until that activity returns RESULT_OK. The send button's resend delay lives in
 * mCountDown and is driven by mHandler ticks. It is saved with a timestamp so the delay resumes
 * correctly after recreation. One blocking dialog fragment covers both the code request and the
 * submit, and each response path dismisses it.
 */
package com.ralriren.investment.android.ui.sc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.huli.keyboard.KeyboardUtil;
import com.huli.keyboard.OnKeyboardFocusChangeListener;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.utils.PasswordValidator;
import com.ralriren.investment.android.utils.SMSHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.EmptyTextWatcher;
import com.ralriren.investment.android.widget.OnFocusChangeReplaceEditorBgListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class SetTradePasswordActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Both constants equal 1 without clashing, because one is a Message.what for the handler and
     * the other is an activity request code.
     */
    private static final int ACTION_COUNT_DOWN = 1;
    private static final int GET_AUTHENTIC_STATUS_CODE = 1;

    private static final String TAG = SetTradePasswordActivity.class.getSimpleName();

    private TextView mGetIdentifyCode;
    private ClearableEditText mSetTradePassword;
    private ClearableEditText mIdentifyNum;
    private EditText mIdentifyCode;
    /**
     * Seconds left before the send button is re-enabled. The handler decrements it,
     * onSaveInstanceState saves it, and 0 means the countdown has finished.
     */
    private int mCountDown;
    private KeyboardUtil mKeyboardUtil;
    private SharedPreferences mSp;
    /**
     * One instance serves both the code request and the submit. Callers set its message with
     * updateMessage before each show.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_trade_password);
        SecureFlagHelper.addSecureFlag(this);
        // Dismisses any blocking dialog restored with saved state, so only this instance's own
        // dialog fragment is ever shown.
        SimpleBlockedDialogFragment.dismissRestored(getSupportFragmentManager());
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);
        // Runs only after mGetIdentifyCode is found, because restoring a running countdown
        // disables that view.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
        TextView hidePhoneNumView = (TextView) findViewById(R.id.display_phone_num);
        View clearView = findViewById(R.id.clear_cell_number);
        mSetTradePassword = (ClearableEditText) findViewById(R.id.set_trade_password);
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        mIdentifyNum = (ClearableEditText) findViewById(R.id.input_identify_num);
        View cellNumberLayout = findViewById(R.id.cell_number_layout);
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        mGetIdentifyCode.setOnClickListener(this);
        clearView.setOnClickListener(this);
        findViewById(R.id.save_trade_password).setOnClickListener(this);
        mIdentifyCode.setOnFocusChangeListener(new OnFocusChangeReplaceEditorBgListener(cellNumberLayout));
        mIdentifyCode.addTextChangedListener(new EmptyTextWatcher(clearView));
        // The phone number is stored as a long, so a missing entry is displayed from the string
        // "-1".
        hidePhoneNumView.setText(User.hideName(String.valueOf(mSp.getLong("user_phone_number", -1)),
                3, 3));
        if (!SpHelper.isRealNameAuthenticated()) {
            // The prompt is not cancelable, so the user must either authenticate or leave the
            // screen.
            showDialog();
        }
        if (SpHelper.hasTradePassword()) {
            // Whether or not this field is visible, refresh sends its text as the id5 parameter.
            mIdentifyNum.setVisibility(View.VISIBLE);
        }
        initKeyboard();
    }

    /**
     * Attaches the custom keyboard to the three input fields. It must run before any key or click
     * event, because onKeyDown and onClick use mKeyboardUtil without a null check.
     */
    private void initKeyboard() {
        mKeyboardUtil = new KeyboardUtil(this, getWindow(), 32);
        mIdentifyNum.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getSpecialListener(mKeyboardUtil, mIdentifyNum.getInputEditText(), 4));
        mIdentifyCode.setOnFocusChangeListener(OnKeyboardFocusChangeListener.getNormalListener(mKeyboardUtil, mIdentifyCode));
        mSetTradePassword.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getSpecialListener(mKeyboardUtil, mSetTradePassword.getInputEditText(), 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuits so that Back only closes the custom keyboard when hideKeyboard reports it
        // hid something. Otherwise the default Back handling runs.
        return keyCode == KeyEvent.KEYCODE_BACK && mKeyboardUtil.hideKeyboard() || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.trade_password);
    }

    // Resumes the resend countdown, accounting for the time spent away
    protected void restoreInstanceState(Bundle savedInstanceState) {
        int countDown = savedInstanceState.getInt("count_down");
        long leaveTime = savedInstanceState.getLong("leave_time");
        // Example: a save with count_down 50 and 3400 ms elapsed gives diff 3 and ms 400, so
        // mCountDown becomes 47. The next tick then fires after 600 ms, keeping ticks on the
        // original second boundaries.
        int diff = (int) (System.currentTimeMillis() - leaveTime) / 1000;
        int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;
        // Clears pending ticks so a restored countdown cannot run alongside an older tick chain.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        mCountDown = countDown - diff;
        if ( mCountDown > 0 ) {
            mGetIdentifyCode.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
        } else {
            // Clamps an expired countdown to 0 so a later tick treats it as finished.
            mCountDown = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("count_down", mCountDown);
        // The save time lets restoreInstanceState subtract the time spent away from the saved
        // count.
        outState.putLong("leave_time", System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the handler does not update views after the activity is
        // destroyed.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        super.onDestroy();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the custom keyboard, whichever view was tapped.
        mKeyboardUtil.hideKeyboard();
        switch (v.getId()) {
            case R.id.get_identify_code:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
                mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                // Type 0 is the ordinary request. mSmsListener dismisses the blocking dialog shown
                // just above when the result arrives.
                fetchVoiceSMS(0);
                break;
            case R.id.save_trade_password:
                commit();
                break;
            case R.id.clear_cell_number:
                mIdentifyCode.setText("");
                break;
        }
    }

    private boolean commit() {
        // The server request is only sent after local validation of the code and the password
        // passes.
        if (checkInput()) {
            refresh();
        }
        return false;
    }

    private boolean checkSmsCode() {
        boolean isSmsCodeValid = true;
        String smsCode = mIdentifyCode.getText().toString();
        // A whitespace-only code counts as empty here, but refresh sends the untrimmed text.
        if(smsCode.trim().isEmpty()){
            Toast.makeText(this, R.string.no_sms_hint, Toast.LENGTH_LONG).show();
            isSmsCodeValid = false;
        }
        return isSmsCodeValid;
    }

    private boolean checkInput() {
        // Short-circuits, so the password is only checked once the SMS code is non-empty.
        return checkSmsCode() && PasswordValidator.checkTradePassword(this, mSetTradePassword.getText().toString());
    }

    private void fetchVoiceSMS(int voiceType) {
        // Type 0 comes from the send button and type 1 from accepting the voice-code offer. The
        // phone number is read from preferences at request time.
        String phoneNum = String.valueOf(PreferenceManager.getDefaultSharedPreferences(this)
                .getLong("user_phone_number", -1));
        SMSHelper.requestSMS(phoneNum, "set_pay_password", String.valueOf(voiceType),mSmsListener);
    }

    public void refresh() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        String id5 = mIdentifyNum.getText().toString();
        String password = mSetTradePassword.getText().toString();
        String smsCode = mIdentifyCode.getText().toString();
        // The screen has a single password field, so the same value fills both the password and
        // confirmation parameters.
        Map<String, String> params = new HashMap<>();
        params.put("id5",id5);
        params.put("paypassword",password);
        params.put("confirmpaypassword",password);
        params.put("smscode",smsCode);
        RequestHelper.getRequest("https://app.example/app/account/set_pay_password", new TypeReference<JSONObject>() {}, new SimpleCallback<JSONObject>() {
            @Override
            public void onResponseSuccessful(JSONObject response) {
                int errorCode = response.getIntValue("errorCode");
                // On errorCode 0, the activity records trade_password_status so later screens see
                // a password exists, then returns RESULT_OK to its caller and finishes. Any other
                // code shows an error toast instead.
                if (errorCode == 0) {
                    mSp.edit().putBoolean("trade_password_status", true).apply();
                    Toast.makeText(SetTradePasswordActivity.this, R.string.set_trade_password_success, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toastErrorMessage();
                }
                // The blocking dialog is dismissed after both success and error responses, and
                // also on a server error below.
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameters(params).enqueue();
    }

    /**
     * Positive launches real-name authentication for a result, and negative closes this screen,
     * since setting a trade password requires authentication.
     */
    private void showDialog() {
        View view = View.inflate(this, R.layout.authentic_real_name_tips_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.talk_to_me_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(R.string.real_name_auth, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(SetTradePasswordActivity.this, FillUserDataActivity.class), GET_AUTHENTIC_STATUS_CODE);
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any result other than RESULT_OK reopens the
        // authentication prompt.
        if (resultCode != RESULT_OK){
            showDialog();
        }
    }

    /**
     * Each tick shows the current count, then decrements it and schedules the next tick one second
     * later. Example: mCountDown 3 shows 3, 2 and 1 across three ticks. The fourth tick sees 0,
     * restores the fetch-again text and re-enables the button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    if (mCountDown > 0) {
                        mGetIdentifyCode.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
                        mCountDown--;
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                        mGetIdentifyCode.setEnabled(false);
                    } else {
                        mGetIdentifyCode.setText(getResources().getText(R.string.fetch_again).toString());
                        mGetIdentifyCode.setEnabled(true);
                        mGetIdentifyCode.setClickable(true);
                    }
                    break;
            }
        }
    };
    /**
     * Dismisses the blocking dialog first. A null result leaves the button as it was. Otherwise a
     * wait time of 0 enables resending immediately, and any other value starts the countdown from
     * that many seconds.
     */
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {
        @Override
        public void onReceivedVoiceSms(final VoiceSmsResult sendResult) {
            mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            if (sendResult != null) {
                int leftTime = sendResult.getNeedWaitTime();
                if (leftTime == 0) {
                    mGetIdentifyCode.setText(R.string.fetch_again);
                    mGetIdentifyCode.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }
                // The toast is built with empty text and shown only in the default branch, with
                // the server's message.
                final Toast t = Toast.makeText(SetTradePasswordActivity.this, "", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                String errorMessage;
                switch (sendResult.getCode()) {
                    // Codes 0 and 3 only use the button state set above and show no message.
                    case 0:
                    case 3:
                        break;
                    case 101:
                        // Stops the countdown and disables the button while the voice-code offer
                        // is open. Reject re-enables it, and accept requests a type-1 code.
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(false);
                        UiHelper.showDialog(SetTradePasswordActivity.this, sendResult.getMessage(), R.string.reject, R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mGetIdentifyCode.setEnabled(true);
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchVoiceSMS(1);
                                dialog.dismiss();
                            }
                        });
                        break;
                    case 102:
                        // Re-enables the button with the voice-code label and then calls
                        // AppHelper.call with this activity.
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(true);
                        AppHelper.call(SetTradePasswordActivity.this);
                        break;
                    default:
                        errorMessage = sendResult.getMessage();
                        t.setText(errorMessage);
                        t.show();
                        break;
                }
            }
        }
    };

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clears every menu item, so this screen shows no options menu.
        menu.clear();
    }
}
