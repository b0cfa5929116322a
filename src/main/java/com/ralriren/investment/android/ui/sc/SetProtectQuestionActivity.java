/*
 * Drives the first step of setting a protect question, in which the user proves identity with an
 * SMS or voice code plus an ID number before moving to SetProtectQuestionStep2Activity. On every
 * resume it checks real-name authentication and, if it is missing, shows a non-cancelable dialog
 * that either leaves or launches FillUserDataActivity. A code request goes through SMSHelper,
 * whose listener sets mCountDown and starts mHandler, and mHandler then ticks the fetch button
 * down once per second. The countdown survives recreation by saving the remaining seconds with a
 * wall-clock timestamp. Verification sends the code and ID number to the server while a shared
 * blocking dialog is shown.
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
import android.text.TextUtils;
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
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.utils.SMSHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.EmptyTextWatcher;
import com.ralriren.investment.android.widget.OnFocusChangeReplaceEditorBgListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

public class SetProtectQuestionActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SetProtectQuestionActivity.class.getSimpleName();

    private TextView mGetIdentifyCode;

    /**
     * Request code for FillUserDataActivity. onActivityResult does not compare it, because this
     * activity starts nothing else for a result.
     */
    private static final int GET_AUTHENTIC_STATUS_CODE = 1;

    /**
     * The message "what" for mHandler's countdown ticks. It is also used to cancel pending ticks.
     */
    private static final int ACTION_COUNT_DOWN = 1;

    /**
     * Seconds left before the fetch button is enabled again. The SMS listener sets it, mHandler
     * reads and decrements it, and the instance-state methods save and rebuild it.
     */
    private int mCountDown;

    private ClearableEditText mIdNum;
    private EditText mIdentifyCode;
    private KeyboardUtil mKeyboardUtil;

    /**
     * One blocking dialog instance is reused for both the code request and verification. Each use
     * first updates its message and then shows it.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    /**
     * Kept so showDialog can tell whether the authentication dialog is already on screen.
     */
    private AlertDialog mAuthDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_protect_question_step1);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mIdNum = (ClearableEditText) findViewById(R.id.id5);

        View codeLayout = findViewById(R.id.code_layout);
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        mIdentifyCode.setOnFocusChangeListener(new OnFocusChangeReplaceEditorBgListener(codeLayout));

        View clearView = findViewById(R.id.clear_code);
        TextView displayNameView = (TextView) findViewById(R.id.display_phone_num);
        // Reads the phone number as a long, so it shows as "-1" when the preference is missing,
        // and passes it to User.hideName with 3 and 3.
        displayNameView.setText(User.hideName(String.valueOf(sp.getLong("user_phone_number", -1)), 3, 3));

        clearView.setOnClickListener(this);
        mGetIdentifyCode.setOnClickListener(this);
        findViewById(R.id.verify).setOnClickListener(this);

        mIdentifyCode.addTextChangedListener(new EmptyTextWatcher(clearView));
        initKeyboard();
    }

    private void initKeyboard() {
        // Both input fields use this custom keyboard. The ID field gets the special listener with
        // 4, while the code field uses the normal one.
        mKeyboardUtil = new KeyboardUtil(this, getWindow(), 32);
        mIdentifyCode.setOnFocusChangeListener(
                OnKeyboardFocusChangeListener.getNormalListener(mKeyboardUtil, mIdentifyCode));
        mIdNum.setEditTextOnFocusChangeListener(
                OnKeyboardFocusChangeListener.getSpecialListener(mKeyboardUtil, mIdNum.getInputEditText(), 4));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because && binds tighter than ||, Back first tries to hide the custom keyboard. Only
        // when hideKeyboard returns false does the key fall through to the default handling, which
        // closes the activity.
        return keyCode == KeyEvent.KEYCODE_BACK && mKeyboardUtil.hideKeyboard() || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.protect_question);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so returning from FillUserDataActivity without
        // authenticating brings the dialog back.
        if (!SpHelper.isRealNameAuthenticated()) {
            showDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The wall-clock time is saved with the count so that restore can subtract the time spent
        // away.
        outState.putInt("count_down", mCountDown);
        outState.putLong("leave_time", System.currentTimeMillis());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int countDown = savedInstanceState.getInt("count_down");
        long leaveTime = savedInstanceState.getLong("leave_time");
        // Example: a saved count of 30 with 12.4 s elapsed gives diff 12 and ms 400. The countdown
        // resumes at 18, and the next tick comes after 600 ms, which lines it up with the original
        // second boundaries.
        int diff = (int) ((System.currentTimeMillis() - leaveTime) / 1000);
        int ms = (int) ((System.currentTimeMillis() - leaveTime) % 1000);
        // Clears any pending tick first, so two tick chains never run together.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        mCountDown = countDown - diff;
        if (mCountDown > 0) {
            mGetIdentifyCode.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
        } else {
            // If the wait has already passed while the activity was away, the count is clamped to
            // 0 and the button keeps its enabled state.
            mCountDown = 0;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before the switch, even for the clear button, but only the verify
        // branch uses them.
        mKeyboardUtil.hideKeyboard();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String identifyCodeText = mIdentifyCode.getText().toString().trim();
        String idNumText = mIdNum.getText().toString().trim();

        switch (v.getId()) {
            case R.id.clear_code:
                mIdentifyCode.setText("");
                break;
            case R.id.get_identify_code:
                mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
                mSimpleBlockedDialogFragment.show(ft, TAG);
                // Passing 0 asks for a normal code. The voice variant (1) is requested only after
                // the user accepts in the 101 dialog below.
                fetchVoiceSMS(0);
                break;

            case R.id.verify:
                // Checks the code before the ID number, so only the first missing field is
                // reported.
                if (TextUtils.isEmpty(identifyCodeText)) {
                    Toast.makeText(this, R.string.please_input_identify_code, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(idNumText)) {
                    Toast.makeText(this, R.string.please_input_id_num, Toast.LENGTH_LONG).show();
                } else {
                    mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
                    mSimpleBlockedDialogFragment.show(ft, TAG);
                    refresh(identifyCodeText, idNumText);
                }
                break;
        }
    }

    // Handles the result of an SMS / voice code request.
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {
        @Override
        public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            if (sendResult != null) {
                // A wait of 0 re-enables the button at once. Otherwise the handler shows the
                // remaining seconds immediately and then ticks once per second.
                int leftTime = sendResult.getNeedWaitTime();
                if (leftTime == 0) {
                    mGetIdentifyCode.setText(R.string.fetch_again);
                    mGetIdentifyCode.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mGetIdentifyCode.setEnabled(false);
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }

                // The toast is created with empty text and centered. It is shown only in the
                // default branch, with the server's message.
                Toast toast = Toast.makeText(SetProtectQuestionActivity.this, "", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                String errorMessage;
                switch (sendResult.getCode()) {
                    case 0:
                    case 3:
                        break;
                    // Code 101 cancels the countdown just started and asks the user about a voice
                    // code. Reject restores the fetch button, and Accept requests the voice
                    // variant.
                    case 101:
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(false);
                        UiHelper.showDialog(
                                SetProtectQuestionActivity.this,
                                sendResult.getMessage(),
                                R.string.reject,
                                R.string.accept,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mGetIdentifyCode.setText(R.string.fetch_again);
                                        mGetIdentifyCode.setEnabled(true);
                                        dialogInterface.dismiss();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        fetchVoiceSMS(1);
                                        dialogInterface.dismiss();
                                    }
                                }
                        );
                        break;
                    // Code 102 re-enables the button with the voice-code label and hands off to
                    // AppHelper.call. No toast is shown.
                    case 102:
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(true);
                        AppHelper.call(SetProtectQuestionActivity.this);
                        break;
                    default:
                        errorMessage = sendResult.getMessage();
                        toast.setText(errorMessage);
                        toast.show();
                        break;

                }
            }
        }

    };

    // Counts down once per second until the code can be fetched again.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    // It shows the current value and then decrements. For example, a count of 3
                    // displays 3, 2 and 1 at one-second steps, and the fourth tick restores "fetch
                    // again" and enables the button.
                    if (mCountDown > 0) {
                        mGetIdentifyCode.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
                        mCountDown--;
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                    } else {
                        mGetIdentifyCode.setText(getResources().getText(R.string.fetch_again).toString());
                        mGetIdentifyCode.setEnabled(true);
                    }
                    break;

            }
        }
    };

    private void fetchVoiceSMS(int voiceCode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The code is requested for the stored phone number under the "set_pay_password_sms" type,
        // and the voice flag is sent as a string.
        SMSHelper.requestSMS(String.valueOf(sp.getLong("user_phone_number", -1)), "set_pay_password_sms", String.valueOf(voiceCode), mSmsListener);
    }

    private void showDialog() {
        // onActivityResult and onResume can both call this after returning from
        // FillUserDataActivity. This guard keeps it to a single dialog.
        if (mAuthDialog != null && mAuthDialog.isShowing()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_complete_profile_for_protect_question, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The dialog cannot be cancelled, so the user must either leave through the negative
        // button (which finishes the activity) or go through authentication.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.talk_to_me_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(R.string.real_name_auth, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivityForResult(new Intent(SetProtectQuestionActivity.this, FillUserDataActivity.class), GET_AUTHENTIC_STATUS_CODE);
            }
        });

        mAuthDialog = builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any other result, including the user backing out, shows the
        // authentication dialog again.
        if (resultCode != -1) {
            showDialog();
        }
    }

    private void refresh(String identifyCodeText, final String iDNumber) {
        RequestHelper.getRequest("https://app.investment.example/app/account/checksmsid5",
                new TypeReference<JSONObject>() {
                },
                new SimpleCallback<JSONObject>() {

                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        // Only errorCode 0 moves on. The ID number is passed to step 2 as the
                        // "id5" extra, and this step finishes so Back does not return to it.
                        int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            Intent intent = new Intent(SetProtectQuestionActivity.this, SetProtectQuestionStep2Activity.class);
                            intent.putExtra("id5", iDNumber);
                            startActivity(intent);
                            Toast.makeText(SetProtectQuestionActivity.this, R.string.id_num_fit_real_name_success, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            toastErrorMessage();
                        }
                        // The blocking dialog is dismissed on both success and error, and also on
                        // server error below.
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                }
        )
                .addParameter("smscode", identifyCodeText)
                .addParameter("id5", iDNumber)
                .enqueue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the handler does not update views after the activity is
        // destroyed.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clearing the menu leaves this screen without options-menu items.
        menu.clear();
    }

}
