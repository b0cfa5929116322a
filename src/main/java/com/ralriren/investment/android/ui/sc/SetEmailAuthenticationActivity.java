/*
 * Lets the signed-in user attach an email address to the account, or replace the current one, once
 * a code sent to their phone has been entered. The email_status preference decides which form is
 * shown, and onClick uses that same preference to choose which fields to check and which account
 * endpoint to call. A code request goes out through SMSHelper, and mSmsListener handles the
 * result. The listener and mHandler share mCountDown, which drives the "fetch again" countdown on
 * the code button. The countdown is kept across recreation through the saved instance state, and a
 * shared blocking dialog covers each network round trip.
 */
package com.ralriren.investment.android.ui.sc;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.SMSHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.EmptyTextWatcher;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the clicks of the save button, the clear-code button and the get-code button in onClick,
 * switching on the view id.
 */
public class SetEmailAuthenticationActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SetEmailAuthenticationActivity.class.getSimpleName();
    private static final int ACTION_COUNT_DOWN = 1;
    private ClearableEditText mNewEmailAddress;
    private ClearableEditText mOldEmailAddress;
    /**
     * One blocking dialog, shown under the tag "block_dialog", is used for both the code request
     * and the submit. mSmsListener, authenticate's callbacks and the restore path are what dismiss
     * it.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /**
     * Seconds left before another code may be requested. mSmsListener sets it, each mHandler tick
     * decrements it, and onSaveInstanceState and onRestoreInstanceState carry it across
     * recreation.
     */
    private int mCountDown;
    private TextView mGetIdentifyCode;
    private ClearableEditText mEmailAddress;
    private LinearLayout mResetLayout;
    private EditText mIdentifyCode;
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            // Dismissed first, so the dialog opened by the get-code click closes whatever the
            // outcome.
            mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            if (sendResult != null) {
                int leftTime = sendResult.getNeedWaitTime();
                // A wait time of 0 re-enables the button at once. Any other value seeds
                // mCountDown, and the first handler tick runs immediately to start the countdown.
                if (leftTime == 0) {
                    mGetIdentifyCode.setText(R.string.fetch_again);
                    mGetIdentifyCode.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }
                // Built up front but only shown in the default branch, with the server message as
                // its text.
                Toast t = Toast.makeText(SetEmailAuthenticationActivity.this, "", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                switch (sendResult.getCode()) {
                    // Codes 0 and 3 need nothing beyond the countdown handling above.
                    case 0:
                    case 3:
                        break;
                    case 101:
                        // offer a voice code instead
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(false);

                        // The first button (reject) only re-enables the code button. The second
                        // (accept) sends a new request with voice flag 1. Either way, the result
                        // comes back through this same listener.
                        UiHelper.showDialog(/* context = */SetEmailAuthenticationActivity.this, sendResult.getMessage(),
                                R.string.reject, R.string.accept,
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
                                        mGetIdentifyCode.setEnabled(true);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    {
                                        if (PatchVerifier.PREVENT_VERIFY) {
                                            try {
                                                System.out.println(Hack.class);
                                            } catch (Throwable e) {}
                                        }
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fetchVoiceSMS(1);
                                    }
                                });
                        break;
                    // For code 102 the button is re-enabled under the voice-code label, and
                    // AppHelper.call is started with this activity as context.
                    case 102:
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(true);
                        AppHelper.call(/* context = */SetEmailAuthenticationActivity.this);
                        break;
                    default:
                        String errorMessage = sendResult.getMessage();
                        t.setText(errorMessage);
                        t.show();
                }
            } else {
                // With no result there is no wait time, so the button is simply re-enabled and no
                // countdown starts.
                mGetIdentifyCode.setEnabled(true);
            }
        }
    };

    /**
     * Runs the countdown on the UI thread, one ACTION_COUNT_DOWN message per second.
     */
    private Handler mHandler = new Handler() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    // Each tick shows the current value, then decrements and reschedules. Starting
                    // from 3, the button reads 3, 2 and 1, then "fetch again" about three seconds
                    // later.
                    if (mCountDown > 0) {
                        mGetIdentifyCode.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
                        mCountDown--;
                        mGetIdentifyCode.setEnabled(false);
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

    public SetEmailAuthenticationActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        SimpleBlockedDialogFragment.dismissRestored(getSupportFragmentManager());

        TextView displayNameView = (TextView) findViewById(R.id.display_phone_num);
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        View clearView = findViewById(R.id.clear_cell_number);
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);
        mEmailAddress = (ClearableEditText) findViewById(R.id.email_address);
        mResetLayout = (LinearLayout) findViewById(R.id.reset_layout);
        mOldEmailAddress = (ClearableEditText) findViewById(R.id.old_email_address);
        mNewEmailAddress = (ClearableEditText) findViewById(R.id.new_email_address);
        mGetIdentifyCode.setOnClickListener(this);
        clearView.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // The phone number is stored as a long. When none is stored, the default -1 turns into the
        // string "-1". fetchVoiceSMS reads the number the same way.
        String hideName = User.hideName(String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getLong("user_phone_number", -1)),
                3, 3);
        displayNameView.setText(hideName);
        // The clear button is tied to the code field's text through EmptyTextWatcher.
        mIdentifyCode.addTextChangedListener(new EmptyTextWatcher(clearView));
        // Must run after the email views are found, since it toggles their visibility.
        checkEmailStatus();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.set_email_authentication_action_bar);
    }

    /**
     * A nonzero email_status shows the old/new address layout, and 0 or a missing key shows the
     * single address field. onClick reads the same key again, so the visible form and the checks
     * it applies stay in step.
     */
    private void checkEmailStatus() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getInt("email_status", 0) != 0) {
            mEmailAddress.setVisibility(View.GONE);
            mResetLayout.setVisibility(View.VISIBLE);
        } else {
            mEmailAddress.setVisibility(View.VISIBLE);
            mResetLayout.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Rebuilds the countdown from the seconds left at save time minus the whole seconds
            // since. For example, count_down 30 saved 4500 ms ago gives diff 4 and ms 500. The
            // count resumes at 26, with the next tick 500 ms from now, so ticks stay on
            // whole-second boundaries.
            int countDown = savedInstanceState.getInt("count_down");
            long leaveTime = savedInstanceState.getLong("leave_time");
            int diff = (int) (System.currentTimeMillis() - leaveTime) / 1000;
            int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;
            // Any pending tick is removed first, so that only one tick chain runs after
            // rescheduling.
            mHandler.removeMessages(ACTION_COUNT_DOWN);
            mCountDown = countDown - diff;
            if (mCountDown > 0) {
                mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
            } else {
                // A countdown that ran out while away is clamped to 0, and no tick is scheduled.
                mCountDown = 0;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("count_down", mCountDown);
        // The save time lets onRestoreInstanceState subtract the time spent away.
        outState.putLong("leave_time", System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are cleared so that the handler does not update the button after the
        // activity is gone.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        super.onDestroy();
    }
    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        final User user = User.getInstance();
        // A transaction is begun on every click, but only the branches that show the blocking
        // dialog use it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.save:
                String identifyCodeText = mIdentifyCode.getText().toString().trim();
                // The email_status value here must match what checkEmailStatus used, or the fields
                // checked would not be the ones on screen.
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("email_status", 0) != 0) {
                    String oldEmailAddressText = mOldEmailAddress.getText().toString().trim();
                    String newEmailAddressText = mNewEmailAddress.getText().toString().trim();
                    if (TextUtils.isEmpty(identifyCodeText)) {
                        Toast.makeText(this, R.string.please_input_identify_code, Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(oldEmailAddressText)) {
                        Toast.makeText(this, R.string.please_input_old_email_success, Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(newEmailAddressText)) {
                        Toast.makeText(this, R.string.please_input_new_email_success, Toast.LENGTH_LONG).show();
                    }else if (oldEmailAddressText.equals(newEmailAddressText)) {
                        Toast.makeText(this, R.string.email_same_tips, Toast.LENGTH_LONG).show();
                    } else {
                        if (isEmail(oldEmailAddressText) && isEmail(newEmailAddressText)) {
                            mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
                            mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                            // Both addresses go through AppHelper.encodeString. The code from the
                            // phone and the token are appended as they are.
                            String changeEmailUrl = "https://app.example/app/account/change_email?uid=" + user.getId()
                                    + "&sydaccesstoken=" + user.getEncodedToken() + "&smscode="
                                    + identifyCodeText + "&oldemail=" + AppHelper.encodeString(oldEmailAddressText) + "&newemail="
                                    + AppHelper.encodeString(newEmailAddressText);
                            authenticate(changeEmailUrl);
                        } else {
                            Toast.makeText(this, R.string.input_right_email_address, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    String emailAddressText = mEmailAddress.getText().toString().trim();
                    if (TextUtils.isEmpty(identifyCodeText)) {
                        Toast.makeText(this, R.string.please_input_identify_code, Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(emailAddressText)) {
                        Toast.makeText(this, R.string.please_input_right_email, Toast.LENGTH_LONG).show();
                    } else if (!isEmail(emailAddressText)) {
                        Toast.makeText(this, R.string.input_right_email_address, Toast.LENGTH_LONG).show();
                    } else {
                        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
                        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                        String setEmailUrl = "https://app.example/app/account/set_mail?uid=" + user.getId()
                                + "&sydaccesstoken=" + user.getEncodedToken() + "&smscode="
                                + identifyCodeText + "&email=" + AppHelper.encodeString(emailAddressText);
                        authenticate(setEmailUrl);
                    }
                }
                break;
            case R.id.clear_cell_number:
                mIdentifyCode.setText("");
                break;
            // The button stays disabled until mSmsListener re-enables it or the countdown ends.
            // Flag 0 asks for a plain text code. After this case, control falls into default,
            // which only breaks.
            case R.id.get_identify_code:
                mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
                mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                mGetIdentifyCode.setEnabled(false);
                fetchVoiceSMS(0);
            default:
                break;
        }
    }

    /**
     * Sends the prepared GET request. An errorCode of 0 shows the success toast and closes the
     * activity, and any other value uses the base class's toastErrorMessage. The blocking dialog
     * is dismissed on both paths and on server error.
     */
    private void authenticate(String url) {
        RequestHelper.getRequest(url, new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                int errorCode = response.getIntValue("errorCode");
                if (errorCode == 0) {
                    Toast.makeText(SetEmailAuthenticationActivity.this, R.string.set_email_success,
                                    Toast.LENGTH_SHORT).show();
                    SetEmailAuthenticationActivity.this.finish();
                } else {
                    toastErrorMessage();
                }
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).enqueue();
    }

    /**
     * voiceCode is 0 for the button's request and 1 when a voice code is accepted in the dialog.
     * The scene string "set_mail" travels with the phone number, and the result reaches
     * mSmsListener.
     */
    private void fetchVoiceSMS(int voiceCode) {
        SMSHelper.requestSMS(String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getLong("user_phone_number", -1)),
                "set_mail", String.valueOf(voiceCode), mSmsListener);
    }

    public boolean isEmail(String email){
        String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    /**
     * Clearing the menu leaves this screen with no option items.
     */
    @Override
    public void prepareOptionsMenu(Menu menu) {
        menu.clear();
    }
}
