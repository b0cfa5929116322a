/*
 * Verifies the user by SMS before completing their profile. The name, id number and pay password
 * arrive as extras. On first creation a code is requested for the phone number stored in the
 * default shared preferences. mSmsListener reacts to the server's answer by starting a countdown
 * that keeps the fetch button disabled, offering a voice code, placing a call or showing an error.
 * Confirm checks that a code was typed and then posts all four values. On success it flags
 * SecurityCenterActivity for refresh and returns RESULT_OK with a sex value. A single blocking
 * dialog fragment covers both the SMS request and the submit.
 */
package com.ralriren.investment.android.ui.passport;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.sc.SecurityCenterActivity;
import com.ralriren.investment.android.utils.SMSHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.OnFocusChangeReplaceEditorBgListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class SmsCheckActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SmsCheckActivity.class.getSimpleName();
    /**
     * The only message code the handler acts on; it is used both to schedule and to cancel
     * countdown ticks.
     */
    private static final int ACTION_COUNT_DOWN = 1;

    private String mId;
    private String mName;
    private String mPassword;
    private String mSmsCode;
    private TextView mFetchSmsView;
    private EditText mSmsCodeTextView;
    /**
     * One instance is reused for both the SMS request and the submit. Each use gives it a new
     * message and shows it again under the tag "block_dialog".
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment =
            SimpleBlockedDialogFragment.newInstance();
    /**
     * Seconds left before the fetch button is re-enabled; the handler decrements it once per tick.
     */
    private int mCountDown;
    /**
     * A Handler built with no Looper binds to the constructing thread's Looper. Ticks therefore
     * run on the thread that created the activity and can touch its views.
     */
    private Handler mHandler = new Handler() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e1) {
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    if (mCountDown > 0) {
                        mFetchSmsView.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
                        --mCountDown;
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                        mFetchSmsView.setEnabled(false);
                    } else {
                        mFetchSmsView.setText(getResources().getText(R.string.fetch_again)
                                .toString());
                        mFetchSmsView.setEnabled(true);
                        mFetchSmsView.setClickable(true);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Receives the result of SMSHelper.requestSMS. It always hides the blocking dialog first, and
     * a null result does nothing more.
     */
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e1) {
                }
            }
        }

        @Override
        public void onReceivedVoiceSms(VoiceSmsResult result) {
            if (mBlockedDialogFragment != null) {
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
            if (result != null) {
                int leftTime = result.getNeedWaitTime();
                // A wait of zero lets the user ask again at once; otherwise the countdown starts
                // from the server's wait time.
                if (leftTime == 0) {
                    mFetchSmsView.setText(R.string.fetch_again);
                    mFetchSmsView.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }
                // Prepared centred with empty text, but only shown, with the server message, in
                // the default branch.
                Toast toast = Toast.makeText(SmsCheckActivity.this, "", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                switch (result.getCode()) {
                    // Codes 0 and 3 need no feedback beyond the countdown.
                    case 0:
                    case 3:
                        break;

                    case 101:
                        // Stops any countdown just started, so the button stays disabled until the
                        // user answers the dialog.
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mFetchSmsView.setText(R.string.accept_voice_code);
                        mFetchSmsView.setEnabled(false);
                        UiHelper.showDialog(SmsCheckActivity.this, result.getMessage(),
                                R.string.reject, R.string.accept,
                                new DialogInterface.OnClickListener() {
                                    {
                                        if (PatchVerifier.PREVENT_VERIFY) {
                                            try {
                                                System.out.println(Hack.class);
                                            } catch (Throwable e1) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Rejecting only re-enables the fetch button; the label
                                        // keeps the voice-code text.
                                        mFetchSmsView.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    {
                                        if (PatchVerifier.PREVENT_VERIFY) {
                                            try {
                                                System.out.println(Hack.class);
                                            } catch (Throwable e1) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accepting sends a new request with voice code 1, which
                                        // shows the blocking dialog again.
                                        fetchVoiceSMS(1);
                                        dialog.dismiss();
                                    }
                                }
                        );
                        break;

                    case 102:
                        // Code 102 leaves the button enabled and hands off to AppHelper.call.
                        mFetchSmsView.setText(R.string.accept_voice_code);
                        mFetchSmsView.setEnabled(true);
                        AppHelper.call(SmsCheckActivity.this);
                        break;

                    default:
                        // Any other code shows the server's message in the centred toast.
                        String errorMessage = result.getMessage();
                        toast.setText(errorMessage);
                        toast.show();
                        break;
                }
            }
        }
    };

    public SmsCheckActivity() {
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

        setContentView(R.layout.activity_sms_check);

        // Extras are read on every creation. After recreation, onRestoreInstanceState runs later
        // and replaces them with the saved copies.
        Intent intent = getIntent();
        mName = intent.getStringExtra("name");
        mId = intent.getStringExtra("id");
        mPassword = intent.getStringExtra("password");

        View smsCodeLayout = findViewById(R.id.sms_code_layout);
        mSmsCodeTextView = (EditText) findViewById(R.id.sms_code);
        // The listener is given the surrounding layout, which is the view it works on when focus
        // changes.
        mSmsCodeTextView.setOnFocusChangeListener(
                new OnFocusChangeReplaceEditorBgListener(smsCodeLayout));

        mFetchSmsView = (TextView) findViewById(R.id.fetch_code);
        mFetchSmsView.setOnClickListener(this);

        findViewById(R.id.confirm).setOnClickListener(this);

        // Only a fresh start requests a code automatically, so a configuration change does not
        // send a second SMS.
        if (null == savedInstanceState) {
            fetchVoiceSMS(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(R.string.sms_check);
    }

    /**
     * Rejects only blank or whitespace-only input, with a long toast; the code's format and length
     * are left to the server.
     */
    private boolean checkSmsCode() {
        boolean result = true;
        String code = mSmsCodeTextView.getText().toString();

        if (code.trim().isEmpty()) {
            Toast.makeText(this, R.string.no_sms_hint, Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    /**
     * voiceCode is sent as text: 0 for the automatic and fetch-again requests, 1 after accepting
     * the voice-code offer. A missing phone-number preference falls back to -1 and is sent as
     * "-1".
     */
    private void fetchVoiceSMS(int voiceCode) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
        mBlockedDialogFragment.show(ft, "block_dialog");
        SMSHelper.requestSMS(
                String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getLong("user_phone_number", -1)),
                "authenticate_hongkong_macao", String.valueOf(voiceCode), mSmsListener);
    }

    private void commitAndVerify() {
        // Stored so that onSaveInstanceState keeps the last submitted code.
        mSmsCode = mSmsCodeTextView.getText().toString();
        // commit real name, id, pay password and sms code
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The blocking dialog stays up until a response or server error arrives; the callbacks
        // below dismiss it.
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("realname", mName);
        paramsMap.put("id5", mId);
        paramsMap.put("paypassword", mPassword);
        paramsMap.put("smscode", mSmsCode);

        RequestHelper.getRequest("https://app.lending.example/app/1.1/account/completeProfile",
                new TypeReference<JSONObject>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }
                },
                new SimpleCallback<JSONObject>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }

                    @Override
                    public void onResponseSuccessful(JSONObject result) {
                        int errorCode = result.getIntValue("errorCode");
                        // errorCode 0 flags the security center page for refresh and returns the
                        // sex value to the caller.
                        if (errorCode == 0) {
                            PageReferenceManager.setRefreshByClassName(
                                    SecurityCenterActivity.class.getSimpleName(),
                                    PageInfo.StateRefresh.NEED_TO_REFRESH);
                            // The default of 1 stays when data is missing or reading it throws.
                            int sex = 1;
                            try {
                                sex = result.getJSONObject("data").getIntValue("sex");
                            } catch (Exception e) {
                                // keep the default
                            }
                            // The result intent is this activity's own launching intent with sex
                            // added, so the caller also gets back the original extras.
                            setResult(RESULT_OK, getIntent().putExtra("sex", sex));
                            finish();
                        } else if (errorCode == 1) {
                            finish();
                            Toast.makeText(SmsCheckActivity.this, result.getString("errorMessage"),
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else {
                            Toast.makeText(SmsCheckActivity.this, result.getString("errorMessage"),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        // Runs after every branch, including those that already finished the
                        // activity, so the dismissal tolerates state loss.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }
        ).addParameters(paramsMap)
                .enqueue();
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("name", mName);
        outState.putString("id", mId);
        outState.putString("password", mPassword);
        outState.putString("smsCode", mSmsCode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mName = savedInstanceState.getString("name");
        mId = savedInstanceState.getString("id");
        mPassword = savedInstanceState.getString("password");
        mSmsCode = savedInstanceState.getString("smsCode");
    }

    @Override
    protected void onDestroy() {
        // Cancels pending countdown ticks so none reach the views of a destroyed activity.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        super.onDestroy();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fetch-again always asks for a text code (voice code 0); the voice code is only
            // requested through the 101 dialog.
            case R.id.fetch_code:
                fetchVoiceSMS(0);
                break;

            case R.id.confirm:
                // Submits only when checkSmsCode accepts the input; otherwise its toast is the
                // only feedback.
                if (checkSmsCode()) {
                    commitAndVerify();
                }
                break;

            default:
                break;
        }
    }
}
