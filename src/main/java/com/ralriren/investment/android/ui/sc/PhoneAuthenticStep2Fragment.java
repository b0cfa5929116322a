/*
 * Runs the second step of changing the phone number: it requests a verification code for the
 * stored phone number, lets the user type the code, and checks it with the server before moving to
 * step 3. SMSHelper reports the send result to mSmsListener, which starts a per-second countdown
 * on the get-code button through mHandler. The countdown value mCountDown is shared by the
 * listener, the handler and the save and restore methods, and survives recreation by storing the
 * time the fragment was left. A single blocking dialog covers both the code request and the code
 * check. onCreate must run before onCreateView, because the views read mActivity and the restore
 * path needs the bound button.
 */
package com.ralriren.investment.android.ui.sc;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.utils.SMSHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.EmptyTextWatcher;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

/**
 * 修改手机号码 -- 第二步(校验短信验证码)
 */
public class PhoneAuthenticStep2Fragment extends CommonFragment implements View.OnClickListener {

    /**
     * Argument key for the value given to create; onCreate reads it back into mIdNum.
     */
    private final static String ARG_ID5 = "id5";
    private static final String TAG = PhoneAuthenticStep2Fragment.class.getSimpleName();
    /**
     * Message code for one countdown tick; each tick schedules the next one.
     */
    private static final int ACTION_COUNT_DOWN = 1;

    /**
     * The get-code button also shows the countdown and stays disabled while the countdown runs.
     */
    private TextView mGetIdentifyCode;
    private EditText mIdentifyCode;

    /**
     * One dialog instance serves both the code request and the code check, and each callback
     * dismisses it.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment
            = SimpleBlockedDialogFragment.newInstance();

    /**
     * Receives the send result: it dismisses the blocking dialog, starts the countdown from the
     * server's wait time, and then acts on the result code.
     */
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {

        @Override
        public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            if (mSimpleBlockedDialogFragment != null) {
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
            // A reply that comes after the fragment has left its screen changes nothing.
            if (sendResult != null && isAdded()) {
                int leftTime = sendResult.getNeedWaitTime();
                // A wait time of 0 re-enables the button at once; a wait time of 60 sets
                // mCountDown to 60, and the first tick shows 60.
                if (leftTime == 0) {
                    mGetIdentifyCode.setText(R.string.fetch_again);
                    mGetIdentifyCode.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }
                // The toast is built with empty text up front and is shown only in the default
                // branch, carrying the server message.
                Toast t = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                switch (sendResult.getCode()) {
                    // Codes 0 and 3 need nothing beyond the countdown already started.
                    case 0:
                    case 3:
                        break;
                    case 101:
                        // voice code has to be confirmed by the user first
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        // Removing pending ticks stops the countdown started above, so it cannot
                        // overwrite this prompt text.
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(false);
                        UiHelper.showDialog(getActivity(), sendResult.getMessage(),
                                R.string.reject, R.string.accept,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Rejecting re-enables the button, so the user can ask
                                        // again.
                                        mGetIdentifyCode.setEnabled(true);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accepting repeats the request with voice flag 1.
                                        fetchVoiceSMS(1);
                                    }
                                });
                        break;
                    case 102:
                        // The button is re-enabled with the voice-code text, and the activity is
                        // passed to AppHelper.call.
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(true);
                        AppHelper.call(mActivity);
                        break;
                    default:
                        String errorMessage = sendResult.getMessage();
                        t.setText(errorMessage);
                        t.show();
                        break;
                }
            }
        }
    };

    /**
     * Each tick shows the remaining seconds, decrements mCountDown and posts itself again one
     * second later. With mCountDown at 3, the button shows 3, 2 and 1 a second apart, and the
     * fourth message restores the fetch-again text and enables the button.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    if (mCountDown > 0) {
                        mGetIdentifyCode.setText(getString(R.string.fetch_again_in_seconds
                                , mCountDown));
                        mCountDown--;
                        mGetIdentifyCode.setEnabled(false);
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                    } else {
                        mGetIdentifyCode.setText(getResources().getText(R.string.fetch_again)
                                .toString());
                        mGetIdentifyCode.setEnabled(true);
                        mGetIdentifyCode.setClickable(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by a cast in onCreate, so the host activity must be a PhoneAuthenticationActivity.
     */
    private PhoneAuthenticationActivity mActivity;
    private String mIdNum;
    /**
     * Seconds left before another code can be requested.
     */
    private int mCountDown;

    /**
     * Stores id5 in the arguments, so the framework can recreate the fragment with the same value.
     */
    public static PhoneAuthenticStep2Fragment create(String id5) {
        PhoneAuthenticStep2Fragment fragment = new PhoneAuthenticStep2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID5, id5);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onCreateView after the button is bound. It subtracts the time spent away from
     * the saved count. Saved 30, left 12,400 ms ago: diff is 12, ms is 400, mCountDown becomes 18,
     * and the first tick is posted after 600 ms to keep the old second boundary.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        mIdNum = savedInstanceState.getString("id_number");
        int countDown = savedInstanceState.getInt("count_down");
        long leaveTime = savedInstanceState.getLong("leave_time");
        int diff = (int) (System.currentTimeMillis() - leaveTime) / 1000;
        int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;
        // Dropping queued ticks keeps two tick chains from running at once.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        mCountDown = countDown - diff;
        if (mCountDown > 0) {
            mGetIdentifyCode.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
        } else {
            // A count that ran out while away is clamped to 0, so a later save never stores a
            // negative value.
            mCountDown = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("count_down", mCountDown);
        // The wall-clock save time lets restoreInstanceState work out how long the fragment was
        // away.
        outState.putLong("leave_time", System.currentTimeMillis());
        outState.putString("id_number", mIdNum);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (PhoneAuthenticationActivity) getActivity();
        // A later restore from saved state replaces this value.
        mIdNum = getArguments().getString(ARG_ID5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout
                .activity_phone_authentication_step2, container, false);

        TextView displayPhone = (TextView) layout.findViewById(R.id.display_phone_num);
        mIdentifyCode = (EditText) layout.findViewById(R.id.identify_code);

        mIdentifyCode.requestFocus();

        ImageView clearView = (ImageView) layout.findViewById(R.id.clear_cell_number);
        clearView.setOnClickListener(this);
        layout.findViewById(R.id.next_step).setOnClickListener(this);
        mGetIdentifyCode = (TextView) layout.findViewById(R.id.get_identify_code);
        mGetIdentifyCode.setOnClickListener(this);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The number is stored as a long and defaults to -1 when missing; it is shown through
        // User.hideName with 3 and 3.
        long phoneNumber = pref.getLong("user_phone_number", -1);
        displayPhone.setText(User.hideName(String.valueOf(phoneNumber), 3, 3));

        // A recreated fragment resumes its countdown and dismisses a restored blocking dialog
        // instead of sending another request; only a fresh one requests a code at once.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            SimpleBlockedDialogFragment.dismissRestored(getFragmentManager());
        } else {
            fetchVoiceSMS(0);
        }

        mIdentifyCode.addTextChangedListener(new EmptyTextWatcher(clearView));
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued ticks stops the handler from reposting and touching views after the
        // fragment is destroyed.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_cell_number:
                mIdentifyCode.setText("");
                break;
            case R.id.get_identify_code:
                fetchVoiceSMS(0);
                break;
            case R.id.next_step:
                // The code is trimmed first; blank input shows a hint toast and sends no request.
                String code = mIdentifyCode.getText().toString().trim();
                if (!code.isEmpty()) {
                    checkSms(code);
                } else {
                    Toast.makeText(mActivity, R.string.input_identify_code_hint
                            , Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shows the blocking dialog and sends the typed code as parameter smscode. On errorCode 0 it
     * hides this fragment and adds step 3 on top; on any other code it shows an error toast. The
     * dialog is dismissed on success and on server error alike.
     */
    private void checkSms(String smsCode) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage("正在校验验证码");
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://app.lender.example/app/account/check_change_phone_sms"
                , new TypeReference<JSONObject>() {
                }, new SimpleCallback<JSONObject>() {

                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            Fragment newFragment = PhoneAuthenticStep3Fragment
                                    .create();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            // Relies on this fragment having been added under tag step2.
                            Fragment fragment = getFragmentManager().findFragmentByTag("step2");
                            ft.hide(fragment);
                            ft.add(R.id.layout, newFragment, "step3");
                            // Putting step 3 on the back stack means Back removes it and shows
                            // this hidden step again.
                            ft.addToBackStack("step3");
                            // The response can arrive after the activity state was saved, so the
                            // commit allows state loss.
                            ft.commitAllowingStateLoss();
                        } else {
                            toastErrorMessage();
                        }
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }).addParameter("smscode", smsCode).enqueue();
    }

    /**
     * voiceCode is sent as a string: 0 for the first load and for button presses, 1 after the user
     * accepts the voice prompt.
     */
    private void fetchVoiceSMS(int voiceCode) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage("正在获取验证码");
        // Step 1 can add this step after the activity state was saved (its answer arrived in the
        // background), so the first call, from onCreateView, adds the dialog allowing state loss.
        ft.add(mSimpleBlockedDialogFragment, "block_dialog");
        ft.commitAllowingStateLoss();
        // The phone number is read again from preferences and sent as text; it becomes -1 when
        // none is stored.
        SMSHelper.requestSMS(String.valueOf(PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getLong("user_phone_number", -1)), "check_change_phone_sms",
                String.valueOf(voiceCode), mSmsListener);
    }
}
