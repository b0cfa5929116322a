/*
 * Lets the user bind an email address, or replace the bound one, after confirming with an SMS code
 * sent to the stored phone number. The stored "email_status" preference decides which form is
 * shown, and onClick reads it again to pick the matching endpoint. The get-code button sends its
 * request through SMSHelper, and mSmsListener starts a one-second Handler countdown from the wait
 * time in the result. The countdown is saved with a timestamp and resumed after the activity is
 * recreated. Save validates the inputs and shows a blocking dialog, then authenticate sends the
 * request and finishes the activity on success.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetEmailAuthenticationActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = SetEmailAuthenticationActivity.class.getSimpleName();
    private TextView mDisplayNameText;
    private EditText mIdentifyCode;
    private TextView mGetIdentifyCode;
    private ImageView mClear;
    /**
     * Single address field, visible only when email_status is zero.
     */
    private ClearableEditText mEmailAddress;
    /**
     * Holds the old/new address pair, visible only when email_status is nonzero.
     */
    private LinearLayout mResetLayout;
    private ClearableEditText mOldEmailAddress, mNewEmailAddress;
    /**
     * Message code for one countdown tick in mHandler.
     */
    private static final int ACTION_COUNT_DOWN = 1;

    /**
     * One dialog instance serves both the SMS fetch and the submit; it is shown under the tag
     * "block_dialog" and dismissed by the network callbacks.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.set_email_authentication_action_bar);
        mDisplayNameText = (TextView) findViewById(R.id.display_phone_num);
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        mClear = (ImageView) findViewById(R.id.clear_cell_number);
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);
        mEmailAddress = (ClearableEditText) findViewById(R.id.email_address);
        mResetLayout = (LinearLayout) findViewById(R.id.reset_layout);
        mOldEmailAddress = (ClearableEditText) findViewById(R.id.old_email_address);
        mNewEmailAddress = (ClearableEditText) findViewById(R.id.new_email_address);

        mGetIdentifyCode.setOnClickListener(this);
        mClear.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the stored phone number, giving "-1" when no number is stored, and passes it
        // through User.hideName before display.
        mDisplayNameText.setText(User.hideName(String.valueOf(sp.getLong("user_phone_number", -1)), 3, 3));
        // Keeps the clear icon visible only while the code field has text.
        mIdentifyCode.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (mClear.getVisibility() != View.VISIBLE)
                        mClear.setVisibility(View.VISIBLE);
                } else {
                    mClear.setVisibility(View.GONE);
                }
            }
        });
        // Must run after the views are found, since it toggles mEmailAddress and mResetLayout.
        checkEmailStatus();
    }

    /**
     * Any nonzero value shows the old/new pair; zero, which is also the value when the key is
     * absent, shows the single field.
     */
    private void checkEmailStatus(){
        int status = PreferenceManager.getDefaultSharedPreferences(this).getInt("email_status", 0);
        if(status!=0){
            mEmailAddress.setVisibility(View.GONE);
            mResetLayout.setVisibility(View.VISIBLE);
        }else{
            mEmailAddress.setVisibility(View.VISIBLE);
            mResetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Seconds left before a new code may be requested; set by mSmsListener or
     * onRestoreInstanceState and counted down by mHandler.
     */
    private int mCountDown = 0;
    /**
     * Each tick shows the current count, decrements it and schedules the next tick one second
     * later. For example, mCountDown 3 shows 3, 2 and 1, and the fourth tick re-enables the button
     * with fetch_again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    if (mCountDown > 0) {
                        mGetIdentifyCode.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
                        mCountDown--;
                        mGetIdentifyCode.setEnabled(false);
                        // The tick chain keeps rescheduling itself until the count reaches zero or
                        // removeMessages clears it.
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                    } else {
                        mGetIdentifyCode.setText(getResources().getText(R.string.fetch_again).toString());
                        mGetIdentifyCode.setEnabled(true);
                        mGetIdentifyCode.setClickable(true);
                    }

                    break;
            }
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            int countDown = savedInstanceState.getInt("count_down");
            long leaveTime = savedInstanceState.getLong("leave_time");
            // Elapsed time since the save is split into whole seconds and a remainder. For
            // example, 30 seconds saved and 2500 ms elapsed give diff 2 and ms 500, so the count
            // resumes at 28 with the next tick 500 ms later.
            int diff = (int) (System.currentTimeMillis() - leaveTime) / 1000;
            int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;
            // Drops any pending tick so that two chains never run at once.
            mHandler.removeMessages(ACTION_COUNT_DOWN);
            if (SydApp.DEBUG) {
                Log.w(TAG, "diff: " + diff);
            }
            mCountDown = countDown - diff;
            if (mCountDown > 0) {
                mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
            } else {
                // If the wait ran out while the activity was away, the count is clamped to zero
                // and no tick is scheduled.
                mCountDown = 0;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The save time is stored with the count, so that the time spent away can be subtracted on
        // restore.
        outState.putInt("count_down", mCountDown);
        outState.putLong("leave_time", System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Stops the tick chain so that the handler never updates views after the activity is
        // destroyed.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        super.onDestroy();
    }

    /**
     * Returns true without adding items, so the menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return true;
    }

    @Override
    public void onClick(View v) {
        User user = User.getInstance(this);
        // A transaction is begun on every click, but it is used only by the branches that show the
        // blocking dialog.
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.save:
                String identifyCodeText = mIdentifyCode.getText().toString().trim();
                int status = PreferenceManager.getDefaultSharedPreferences(this).getInt("email_status", 0);
                // Reads the same flag as checkEmailStatus, so that the fields validated here are
                // the ones on screen.
                if(status!=0){//修改
                    // 发送修改邮箱验证
                    String oldEmailAddressText = mOldEmailAddress.getText().toString().trim();
                    String newEmailAddressText = mNewEmailAddress.getText().toString().trim();
                    // Each check runs in order; the first failure shows its toast and returns, and
                    // no request is sent.
                    if (TextUtils.isEmpty(identifyCodeText)) {
                        Toast.makeText(this, R.string.please_input_identify_code, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.isEmpty(oldEmailAddressText)) {
                        Toast.makeText(this, R.string.please_input_old_email_success, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.isEmpty(newEmailAddressText)) {
                        Toast.makeText(this, R.string.please_input_new_email_success, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(oldEmailAddressText.equals(newEmailAddressText)){
                        Toast.makeText(this, R.string.email_same_tips, Toast.LENGTH_LONG).show();
                        return;
                    }
                    //验证邮箱正确性
                    if (isEmail(oldEmailAddressText) && isEmail(newEmailAddressText)) {
                        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
                        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                        // User-typed values go through AppHelper.encodeString, while uid and the
                        // token come from User.
                        String changeEmailUrl = SydApp.sHost + "account/change_email?uid=" + user.getId() +
                                "&sydaccesstoken=" + user.getEncodedToken() +
                                "&smscode=" + AppHelper.encodeString(identifyCodeText) +
                                "&oldemail=" + AppHelper.encodeString(oldEmailAddressText)+
                                "&newemail=" + AppHelper.encodeString(newEmailAddressText);
                        // The dialog stays up until one of authenticate's callbacks dismisses it.
                        authenticate(changeEmailUrl);
                    } else {
                        Toast.makeText(this, R.string.input_right_email_address, Toast.LENGTH_LONG).show();
                    }
                }else{//初次设置邮箱
                    String emailAddressText = mEmailAddress.getText().toString().trim();
                    if (TextUtils.isEmpty(identifyCodeText)) {
                        Toast.makeText(this, R.string.please_input_identify_code, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (TextUtils.isEmpty(emailAddressText)) {
                        Toast.makeText(this, R.string.please_input_right_email, Toast.LENGTH_LONG).show();
                        return;
                    }
                    //验证邮箱正确性
                    if (isEmail(emailAddressText)) {
                        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
                        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                        String setEmailUrl = SydApp.sHost + "account/set_mail?uid=" + user.getId() +
                                "&sydaccesstoken=" + user.getEncodedToken() +
                                "&smscode=" + AppHelper.encodeString(identifyCodeText) +
                                "&email=" + AppHelper.encodeString(emailAddressText);
                        authenticate(setEmailUrl);
                    } else {
                        Toast.makeText(this, R.string.input_right_email_address, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.clear_cell_number:
                mIdentifyCode.setText("");
                break;

            case R.id.get_identify_code:
                mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
                mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                // The button is disabled at once so that repeated taps send no extra requests;
                // mSmsListener enables it again.
                mGetIdentifyCode.setEnabled(false);
                // Passes 0 here; the 101 branch of mSmsListener sends the request again with 1
                // when the user accepts its dialog.
                fetchVoiceSMS(0);
                break;
            default:
                break;
        }
    }
    /**
     * With errorCode 0 the request shows set_email_success and finishes the activity. A nonzero
     * code shows the response's errorMessage, and a network error shows loading_error; in both
     * cases the form stays open for another try. Every path dismisses the blocking dialog.
     */
    private void authenticate(String url) {

        FastJsonRequest<JSONObject> fastJsonRequest = new FastJsonRequest<>(url,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        if (errorCode == 0) {
                            Toast.makeText(SetEmailAuthenticationActivity.this, R.string.set_email_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            String errorMessage = response.getString("errorMessage");
                            Toast.makeText(SetEmailAuthenticationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        mSimpleBlockedDialogFragment.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mSimpleBlockedDialogFragment.dismiss();
                        Toast.makeText(SetEmailAuthenticationActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        fastJsonRequest.enqueue();
    }
    /**
     * Sends the stored phone number, or "-1" when none is stored, with "set_mail" and the flag as
     * a string; results arrive in mSmsListener.
     */
    private void fetchVoiceSMS(int voiceCode) {
        SMSHelper.requestSMS(this,
                String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getLong("user_phone_number", -1)),
                "set_mail",
                String.valueOf(voiceCode),
                mSmsListener);
    }
    /**
     * Handles the SMS result. It always dismisses the dialog, then sets the button from
     * needWaitTime and acts on the result code.
     */
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener(){
        @Override
        public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            mSimpleBlockedDialogFragment.dismiss();

            // With a null result, the dialog is dismissed and the button is enabled again.
            if(sendResult != null){
                // A wait of 0 enables the button right away; any other value starts the countdown
                // from it, so 60 keeps the button disabled for 60 ticks.
                int leftTime = sendResult.needWaitTime;
                if(leftTime == 0){
                    mGetIdentifyCode.setText(R.string.fetch_again);
                    mGetIdentifyCode.setEnabled(true);
                }else{
                    mCountDown = leftTime;
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }

                // The toast is built centred with empty text; only the default branch fills it in
                // and shows it.
                Toast toast = Toast.makeText(SetEmailAuthenticationActivity.this, "",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                int code = sendResult.code;
                String errorMessage = null;

                // Codes 0 and 3 add nothing, 101 asks the user through a dialog, 102 calls
                // AppHelper.call, and any other code shows the result's message.
                switch(code){
                    case 0:
                    case 3:
                        break;
                    case 101:
                        // Stops the countdown so that later ticks cannot overwrite the
                        // accept_voice_code text.
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(false);
                        UiHelper.showDialog(
                                SetEmailAuthenticationActivity.this,
                                sendResult.getMessage(),
                                R.string.reject,
                                R.string.accept,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reject only enables the button again; accept sends a new
                                        // request with 1, and the button stays disabled until that
                                        // result arrives.
                                        mGetIdentifyCode.setEnabled(true);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fetchVoiceSMS(1);
                                    }
                                }
                        );
                        break;
                    case 102:
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(true);
                        AppHelper.call(SetEmailAuthenticationActivity.this);
                        break;

                    default:
                        errorMessage = sendResult.message;
                        toast.setText(errorMessage);
                        toast.show();
                        break;
                }
            }else{
                mGetIdentifyCode.setEnabled(true);
            }
        }
    };
    public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }
}
