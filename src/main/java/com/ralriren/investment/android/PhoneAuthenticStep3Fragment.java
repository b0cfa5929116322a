/*
 * Lets the user enter a new phone number and a verification code, then submits both to change the
 * account's number. The get-code button checks the number and calls SMSHelper.requestSMS.
 * mSmsListener closes the blocking dialog and starts a per-second countdown on mHandler that keeps
 * the button disabled. The save button posts to account/save_new_mobile; on success it stores the
 * number in preferences and finishes the activity with RESULT_OK. The countdown survives
 * recreation because onSaveInstanceState stores the remaining seconds with a timestamp, and
 * restoreInstanceState subtracts the time elapsed since then.
 */
package com.ralriren.investment.android;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class PhoneAuthenticStep3Fragment extends CommonFragment
        implements View.OnClickListener {

    private static final String TAG = PhoneAuthenticStep3Fragment.class.getSimpleName();

    /**
     * Handler message code for one countdown tick; also used to cancel every pending tick at once.
     */
    private static final int ACTION_COUNT_DOWN = 1;

    /**
     * Set in onCreate by casting the host, so this fragment can only run inside
     * PhoneAuthenticationActivity.
     */
    private PhoneAuthenticationActivity mActivity;

    private ImageView mClearCellnumberButton;

    private TextView mGetIdentifyCode;

    private EditText mIdentifyCode;

    private Resources mResources;

    private ClearableEditText mNewPhone;

    /**
     * Trimmed number read at the start of each click, so a later voice-code request reuses the
     * number from the most recent click.
     */
    private String newPhoneText;

    /**
     * One blocking dialog is shared by the code request and the save request; each path shows it
     * under the tag "block_dialog" and dismisses it when its result or error arrives.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    public static PhoneAuthenticStep3Fragment create() {
        PhoneAuthenticStep3Fragment fragment = new PhoneAuthenticStep3Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the result of every code request made by fetchVoiceSMS, whether a text or a voice
     * code was asked for.
     */
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {

        @Override
        public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            // Dismissed first so the blocking dialog closes even when sendResult is null.
            if (mSimpleBlockedDialogFragment != null) {
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
            if (sendResult != null) {
                int leftTime = sendResult.needWaitTime;
                // A wait time of 0 re-enables the button at once; otherwise the countdown starts
                // from the server's wait time.
                if (leftTime == 0) {
                    mGetIdentifyCode.setText(R.string.fetch_again);
                    mGetIdentifyCode.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mGetIdentifyCode.setEnabled(false);
                    // Pending ticks are cleared before a new one is posted, so two tick chains
                    // never run together and decrement twice per second.
                    mHandler.removeMessages(ACTION_COUNT_DOWN);
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }
                // Built with empty text and shown only in the default branch, where it carries the
                // server's message.
                Toast t = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);

                switch (sendResult.code) {
                    case 0:
                    case 3:
                        break;
                    // Clears the countdown and disables the button, then offers a voice code in a
                    // dialog: reject only re-enables the button, and accept repeats the request in
                    // mode 1 for the same number.
                    case 101:
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(false);
                        UiHelper.showDialog(getActivity(),
                                sendResult.getMessage(),
                                R.string.reject,
                                R.string.accept,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mGetIdentifyCode.setEnabled(true);
                                    }
                                },
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fetchVoiceSMS(1, newPhoneText);
                                    }
                                });
                        break;
                    // Re-enables the button and hands off to AppHelper.call with the host
                    // activity.
                    case 102:
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(true);
                        AppHelper.call(mActivity);
                        break;

                    default:
                        String errorMessage = sendResult.message;
                        t.setText(errorMessage);
                        t.show();
                        break;
                }
            }
        }
    };

    /**
     * Seconds left before another code may be requested; set by the listener or by restore, and
     * decremented by mHandler.
     */
    private int mCountDown = 0;

    // Resumes the countdown, subtracting the time spent away from the screen
    protected void restoreInstanceState(Bundle savedInstanceState) {
        int countDown = savedInstanceState.getInt("count_down");
        long leaveTime = savedInstanceState.getLong("leave_time");
        // The cast applies to the elapsed milliseconds before the division; for example, 2,500 ms
        // away with 60 seconds saved gives diff 2, ms 500 and a new count of 58.
        int diff = (int) (System.currentTimeMillis() - leaveTime) / 1000;
        int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        if (SydApp.DEBUG) Log.w(TAG, "diff: " + diff);
        mCountDown = countDown - diff;
        if (mCountDown > 0) {
            mGetIdentifyCode.setEnabled(false);
            // Waiting 1000 − ms (500 in the example) keeps the next tick on the original
            // one-second boundary.
            mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
        } else {
            mCountDown = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("count_down", mCountDown);
        // The save time lets restoreInstanceState charge the time spent away against the
        // countdown.
        outState.putLong("leave_time", System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (PhoneAuthenticationActivity) getActivity();

        mResources = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_phone_authentication_step3, null);

        mIdentifyCode = (EditText) layout.findViewById(R.id.identify_code);

        mClearCellnumberButton = (ImageView) layout.findViewById(R.id.clear_cell_number);
        mClearCellnumberButton.setOnClickListener(this);
        layout.findViewById(R.id.save).setOnClickListener(this);
        mGetIdentifyCode = (TextView) layout.findViewById(R.id.get_identify_code);
        mGetIdentifyCode.setOnClickListener(this);

        mNewPhone = (ClearableEditText) layout.findViewById(R.id.new_phone);

        mNewPhone.getInputEditText().requestFocus();

        // Restore needs mGetIdentifyCode, so it must run after the views above are found.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            mGetIdentifyCode.setEnabled(true);
        }

        // Shows the clear button only while the code field holds text.
        mIdentifyCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (mClearCellnumberButton.getVisibility() != View.VISIBLE) {
                        mClearCellnumberButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    mClearCellnumberButton.setVisibility(View.GONE);
                }
            }
        });
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued ticks so the handler stops updating this fragment's views after it is
        // destroyed.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {

        newPhoneText = mNewPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.save: {
                String code = mIdentifyCode.getText().toString();
                if ("".equals(newPhoneText)) {
                    Toast.makeText(mActivity, R.string.input_new_phone, Toast.LENGTH_LONG).show();
                    return;
                }

                // A number is accepted only if it has exactly 11 characters and starts with "1"; a
                // 10-character value or one starting with "2" gets the same prompt as an empty
                // field.
                if(!newPhoneText.startsWith("1") || newPhoneText.length() != 11) {
                    Toast.makeText(mActivity, R.string.input_new_phone, Toast.LENGTH_LONG).show();
                    return;
                }

                // The code is checked only for being non-empty, and only after the number passes.
                if ("".equals(code)) {
                    Toast.makeText(mActivity, R.string.input_identify_code_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                saveNewMobile(newPhoneText, code);
                break;
            }
            case R.id.clear_cell_number: {
                // Clearing the field fires the text watcher, which then hides this button.
                mIdentifyCode.setText("");
                break;
            }
            case R.id.get_identify_code: {

                if ("".equals(newPhoneText)) {
                    Toast.makeText(mActivity, R.string.input_new_phone, Toast.LENGTH_LONG).show();
                    return;
                }

                if(!newPhoneText.startsWith("1") || newPhoneText.length() != 11) {
                    Toast.makeText(mActivity, R.string.input_new_phone, Toast.LENGTH_LONG).show();
                    return;
                }
                fetchVoiceSMS(0, newPhoneText);
                break;
            }
        }
    }

    /**
     * Shows the blocking dialog, then sends the new number and the code as the request parameters
     * newmobile and smscode.
     */
    private void saveNewMobile(final String newMobile, final String smsCode) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(mResources.getString(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");

        String url = SydApp.sHost + "account/save_new_mobile";

        new FastJsonRequest<JSONObject>(url,
                new TypeReference<JSONObject>() {
                },
                new SydJsonResponseListener() {

                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        // An errorCode of 0 means success; any other value shows the response's
                        // errorMessage and leaves the screen open.
                        if (errorCode == 0) {
                            SharedPreferences sp = PreferenceManager
                                    .getDefaultSharedPreferences(mActivity);
                            // Stored as a long under "user_phone_number" in the default
                            // preferences.
                            sp.edit().putLong("user_phone_number", Long.parseLong(newMobile))
                                    .apply();
                            Toast.makeText(mActivity,
                                    R.string.modify_cell_phone_authentication_successfully,
                                    Toast.LENGTH_SHORT).show();
                            // Marks the security center screen to reload when it is next shown.
                            PageReferenceManager.setRefreshByClassName(
                                    SecurityCenterActivity.class.getSimpleName(),
                                    PageInfo.StateRefresh.NEED_TO_REFRESH);
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        } else {
                            String errorMessage = response.getString(
                                    "errorMessage"
                            );
                            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        // Reached in both branches, so the dialog closes whether the server
                        // accepts or rejects the change; transport errors close it below.
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds the two fields to the map the base request returns.
                Map<String, String> params = super.getParams();
                params.put("newmobile", newMobile);
                params.put("smscode", smsCode);
                return params;
            }
        }.enqueue();
    }

    /**
     * voiceCode is 0 from the get-code button and 1 after the user accepts a voice code; the
     * request goes out as a string, and mSmsListener closes the dialog shown here.
     */
    private void fetchVoiceSMS(int voiceCode, String newMobile) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage("正在获取验证码");
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");

        PreferenceManager.getDefaultSharedPreferences(
                getActivity()
        );

        SMSHelper.requestSMS(getActivity(), newMobile, "send_new_mobile_sms", String.valueOf(
                voiceCode), mSmsListener);
    }

    /**
     * Each tick shows the seconds left, decrements the count and re-posts itself; starting at 3,
     * the label shows 3, 2, 1, and the fourth tick finds 0 and re-enables the button.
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
                    } else {
                        mGetIdentifyCode.setText(getResources().getText(R.string.fetch_again)
                                .toString());
                        mGetIdentifyCode.setEnabled(true);
                        mGetIdentifyCode.setClickable(true);
                    }
                    break;
            }
        }
    };
}
