/*
 * Runs the last step of changing the authenticated phone: the user types a new mobile number,
 * requests a verification code for it, and submits the number and code to the server. onClick
 * checks that the number is 11 characters starting with "1" before either fetchVoiceSMS or
 * saveNewMobile runs. Both show the shared blocking dialog, which mSmsListener or the request
 * callback dismisses. mCountDown and the mHandler messages form a once-per-second countdown that
 * keeps the get-code button disabled, and it survives recreation through the saved count and save
 * time. A successful save caches the number, flags the security center page for refresh and
 * finishes the activity with RESULT_OK.
 */
package com.ralriren.investment.android.ui.sc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.utils.SMSHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.EmptyTextWatcher;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

public class PhoneAuthenticStep3Fragment extends CommonFragment implements View.OnClickListener {
    private static final String TAG = PhoneAuthenticStep3Fragment.class.getSimpleName();
    /**
     * What value of the only message the countdown handler posts to itself.
     */
    private static final int ACTION_COUNT_DOWN = 1;

    private EditText mIdentifyCode;
    private TextView mGetIdentifyCode;
    private ClearableEditText mNewPhone;
    private PhoneAuthenticationActivity mActivity;
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment;
    private Resources mResources;
    /**
     * Seconds left before another code may be requested. Each handler tick shows this value and
     * then decrements it; 0 means the button may be re-enabled.
     */
    private int mCountDown;
    /**
     * Trimmed new-number text, captured on every click. The voice-code dialog's accept button
     * reuses it, so it holds whatever was typed at the most recent click.
     */
    private String newPhoneText;

    public PhoneAuthenticStep3Fragment() {
        // One blocking dialog per fragment instance, reused by both the save path and the
        // code-request path and shown under the tag block_dialog.
        mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public static PhoneAuthenticStep3Fragment create() {
        PhoneAuthenticStep3Fragment fragment = new PhoneAuthenticStep3Fragment();
        Bundle args = new Bundle();
        // The arguments bundle is set but empty; nothing in this class reads it.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resumes the countdown after recreation. It subtracts the whole seconds elapsed since
     * onSaveInstanceState and delays the next tick by the rest of the current second. Example: a
     * count_down of 30 saved 4,300 ms ago gives diff 4 and ms 300, so mCountDown becomes 26 and
     * the next tick fires after 700 ms. It touches mGetIdentifyCode, so it must run after the
     * views are bound, as onCreateView does.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        int countDown = savedInstanceState.getInt("count_down");
        long leaveTime = savedInstanceState.getLong("leave_time");
        int diff = (int) (System.currentTimeMillis() - leaveTime) / 1000;
        int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;

        // Drops any pending tick so the restarted countdown does not run a second chain of ticks
        // alongside it.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        mCountDown = countDown - diff;
        if (mCountDown > 0) {
            mGetIdentifyCode.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
        } else {
            // Time ran out while away, so the count is clamped to 0; the button's enabled state is
            // not changed here.
            mCountDown = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("count_down", mCountDown);
        // Wall-clock save time, paired with count_down so that restoreInstanceState can deduct the
        // time spent away.
        outState.putLong("leave_time", System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be PhoneAuthenticationActivity; any other host throws
        // ClassCastException here.
        mActivity = (PhoneAuthenticationActivity) getActivity();
        mResources = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.activity_phone_authentication_step3, container, false);

        mIdentifyCode = (EditText) layout.findViewById(R.id.identify_code);
        View clearView = layout.findViewById(R.id.clear_cell_number);
        clearView.setOnClickListener(this);
        layout.findViewById(R.id.save).setOnClickListener(this);
        mGetIdentifyCode = (TextView) layout.findViewById(R.id.get_identify_code);
        mGetIdentifyCode.setOnClickListener(this);
        mNewPhone = (ClearableEditText) layout.findViewById(R.id.new_phone);
        mNewPhone.getInputEditText().requestFocus();

        // A fresh start enables the button, while recreated state defers to the restored
        // countdown.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            mGetIdentifyCode.setEnabled(true);
        }

        // EmptyTextWatcher is given the clear button, whose click empties the code field.
        mIdentifyCode.addTextChangedListener(new EmptyTextWatcher(clearView));
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so that the handler stops reposting once the fragment is
        // destroyed.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so every button, including the clear button, refreshes
        // newPhoneText.
        newPhoneText = mNewPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.save:
                String code = mIdentifyCode.getText().toString();
                if (TextUtils.isEmpty(newPhoneText)) {
                    Toast.makeText(mActivity, R.string.input_new_phone, Toast.LENGTH_LONG).show();
                } else if ((!newPhoneText.startsWith("1") || newPhoneText.length() != 11)) {
                    Toast.makeText(mActivity, R.string.input_new_phone, Toast.LENGTH_LONG).show();
                } else {
                    // The code is only checked for being non-empty, without trimming; the server
                    // decides whether it is correct.
                    if (!code.isEmpty()) {
                        saveNewMobile(newPhoneText, code);
                    } else {
                        Toast.makeText(mActivity, R.string.input_identify_code_hint, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.clear_cell_number:
                mIdentifyCode.setText("");
                break;
            case R.id.get_identify_code:
                // Same number check as save, so a code is requested only for a number that could
                // also be saved.
                if (TextUtils.isEmpty(newPhoneText)) {
                    Toast.makeText(mActivity, R.string.input_new_phone, Toast.LENGTH_LONG).show();
                } else if ((!newPhoneText.startsWith("1") || newPhoneText.length() != 11)) {
                    Toast.makeText(mActivity, R.string.input_new_phone, Toast.LENGTH_LONG).show();
                } else {
                    // 0: 短信验证码
                    fetchVoiceSMS(0, newPhoneText);
                }
                break;
        }
    }

    /**
     * Drives the countdown. Each tick shows the current mCountDown on the button, decrements it
     * and reposts itself after one second. The tick that finds 0 shows the fetch-again text and
     * re-enables the button. Example: starting from 3, the button reads 3, 2 and 1 over three
     * seconds, then is re-enabled on the fourth tick.
     */
    private final Handler mHandler = new Handler() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e1) {}
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    if (mCountDown > 0) {
                        mGetIdentifyCode.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
                        mCountDown--;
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

    /**
     * Submits the number and code as newmobile and smscode behind the blocking dialog. The
     * callback dismisses the dialog on both the success path and the server-error path.
     */
    private void saveNewMobile(final String newMobile, String smsCode) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(mResources.getString(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://app.lending.example/app/account/save_new_mobile",
                new TypeReference<JSONObject>() {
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

                        // errorCode 0 is the only success. Any other value shows the error toast
                        // and leaves the activity open for another try.
                        int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            //更新本地信息
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                            // The number is stored as a long under user_phone_number in the
                            // default shared preferences.
                            sp.edit().putLong("user_phone_number",
                                    Long.parseLong(newMobile)).apply();

                            Toast.makeText(mActivity,
                                    R.string.modify_cell_phone_authentication_successfully, Toast.LENGTH_SHORT).show();
                            // Marks the security center page so that it reloads when it is shown
                            // again.
                            PageReferenceManager.setRefreshByClassName(
                                    SecurityCenterActivity.class.getSimpleName(),
                                    PageInfo.StateRefresh.NEED_TO_REFRESH);
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        } else {
                            toastErrorMessage();
                        }
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }).addParameter("newmobile", newMobile)
                  .addParameter("smscode", smsCode)
                  .enqueue();
    }

    /**
     * voiceCode is sent as a string: 0 from the get-code button, 1 after the user accepts the
     * voice-code dialog. The result arrives in mSmsListener, which dismisses the dialog shown
     * here.
     */
    private void fetchVoiceSMS(int voiceCode, String newMobile) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage("正在获取验证码");
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        SMSHelper.requestSMS(newMobile, "send_new_mobile_sms",
                String.valueOf(voiceCode),
                mSmsListener);
    }

    /**
     * Handles the code-request result. It first sets the button from getNeedWaitTime: 0 re-enables
     * it, and any other value starts the countdown from that many seconds. It then acts on
     * getCode. A null result only dismisses the dialog and leaves the button as it was.
     */
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e1) {}
            }
        }

        @Override
        public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            if (mSimpleBlockedDialogFragment != null) {
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }

            if (sendResult != null) {
                int leftTime = sendResult.getNeedWaitTime();
                if (leftTime == 0) {
                    mGetIdentifyCode.setText(R.string.fetch_again);
                    mGetIdentifyCode.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mGetIdentifyCode.setEnabled(false);
                    mHandler.removeMessages(ACTION_COUNT_DOWN);
                    // Sends the first tick at once, so the button shows the full wait immediately
                    // rather than after a second.
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }
                // Created empty and centered; only the default branch sets its text and shows it.
                Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                switch (sendResult.getCode()) {
                    case 0:
                    case 3:
                        // 无需处理
                        break;
                    case 101:
                        //确认获取语音验证码
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(false);
                        UiHelper.showDialog(getActivity(),
                                sendResult.getMessage(),
                                R.string.reject,
                                R.string.accept,
                                new DialogInterface.OnClickListener() {
                                    {
                                        if (PatchVerifier.PREVENT_VERIFY) {
                                            try {
                                                System.out.println(Hack.class);
                                            } catch (Throwable e1) {}
                                        }
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //取消获取语音验证码
                                        mGetIdentifyCode.setEnabled(true);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    {
                                        if (PatchVerifier.PREVENT_VERIFY) {
                                            try {
                                                System.out.println(Hack.class);
                                            } catch (Throwable e1) {}
                                        }
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //确认获取语音验证码
                                        fetchVoiceSMS(1, newPhoneText);
                                    }
                                });
                        break;
                    case 102:
                        //拨打电话
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        // Re-enables the button and then hands off to AppHelper.call.
                        mGetIdentifyCode.setEnabled(true);
                        AppHelper.call(mActivity);
                        break;
                    default:
                        // Any other code shows the server's message as a centered toast.
                        String errorMessage = sendResult.getMessage();
                        toast.setText(errorMessage);
                        toast.show();
                        break;
                }
            }
        }
    };
}
