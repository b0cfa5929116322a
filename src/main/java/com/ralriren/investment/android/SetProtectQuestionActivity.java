/*
 * Runs the first step of setting a protect question: the user asks for an SMS or voice code, types
 * it with an identity number, and the server checks both before the second step opens. On every
 * resume, a dialog that cannot be cancelled asks the user to fill in profile data while the stored
 * real-name status is not 3, and it comes back whenever the fill screen returns without RESULT_OK.
 * Code requests go through SMSHelper and come back to mSmsListener, which starts a countdown that
 * mHandler ticks once per second on mGetIdentifyCode. Verification runs through
 * SetProtectQuestionAsyncTask into refresh, which enqueues the request. One shared blocking dialog
 * covers the wait and is dismissed in each response callback.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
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

import java.util.Map;

public class SetProtectQuestionActivity extends CommonBaseActivity implements
        View.OnClickListener {
    private static final String TAG = SetProtectQuestionActivity.class
            .getSimpleName();
    private SharedPreferences mSP;
    private EditText mIdentifyCode;
    private TextView mGetIdentifyCode;
    private ImageView mClear;
    private ClearableEditText mIdNum;
    private Button mVerify;
    private View mCodeLayout;
    /**
     * One blocking progress dialog reused for code fetching and verification; its message is
     * updated before each show, so the same instance reads either as getting the code or as
     * committing.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment
            .newInstance();
    private static final int ACTION_COUNT_DOWN = 1;
    private static final int GET_AUTHENTIC_STATUS_CODE = 1;
    /**
     * Mode values for SetProtectQuestionAsyncTask: GET_IDENTIFY_CODE makes doInBackground call
     * refreshSMS, and VERIFY makes it call refresh with the code and the identity number.
     */
    private static final int GET_IDENTIFY_CODE = 2;
    private static final int VERIFY = 3;

    private TextView mDisplayNameText;
    private AlertDialog mProfileDialog;
    /**
     * Receives the result of each SMSHelper.requestSMS call made by fetchVoiceSMS. It closes the
     * blocking dialog first and does nothing more when the result is null. Otherwise it sets the
     * fetch button from needWaitTime and then acts on the result code.
     */
    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {

        @Override
        public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            mSimpleBlockedDialogFragment.dismiss();
            final String errorMessage;
            if (sendResult != null) {
                int leftTime = sendResult.needWaitTime;
                // A wait of 0 re-enables the button at once. Any other value becomes mCountDown
                // and the first tick is sent immediately, so 60 shows 60 now and frees the button
                // about 60 seconds later.
                if (leftTime == 0) {
                    mGetIdentifyCode.setText(R.string.fetch_again);
                    mGetIdentifyCode.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mGetIdentifyCode.setEnabled(false);
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }
                // Built with empty text and shown only in the default branch, where the server's
                // message is put into it.
                final Toast t = Toast.makeText(
                        SetProtectQuestionActivity.this, "", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                switch (sendResult.code) {
                    // Codes 0 and 3 need nothing beyond the countdown already started above.
                    case 0:
                        break;
                    case 3:
                        break;
                    // Code 101 stops the countdown and locks the button while a dialog with the
                    // server's message offers a voice code. Accepting asks again with voice flag
                    // 1, and rejecting restores the fetch-again label and enables the button.
                    case 101:
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(false);

                        UiHelper.showDialog(SetProtectQuestionActivity.this,
                                sendResult.getMessage(), R.string.reject,
                                R.string.accept,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mGetIdentifyCode.setText(R.string.fetch_again);
                                        mGetIdentifyCode.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        fetchVoiceSMS(1);
                                        dialog.dismiss();
                                    }
                                });
                        break;
                    // Code 102 re-enables the button with the voice-code label and then calls
                    // AppHelper.call.
                    case 102:
                        mGetIdentifyCode.setText(R.string.accept_voice_code);
                        mGetIdentifyCode.setEnabled(true);
                        AppHelper.call(SetProtectQuestionActivity.this);
                        break;
                    default:
                        errorMessage = sendResult.message;
                        t.setText(errorMessage);
                        t.show();
                        break;
                }
            }
        }

    };
    /**
     * Seconds left before the fetch button is re-enabled. The SMS listener, refreshSMS and
     * onRestoreInstanceState write it, and only mHandler counts it down.
     */
    private int mCountDown = 0;
    /**
     * Bound to the looper of the thread that builds the activity, so each tick can update
     * mGetIdentifyCode directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    // The current value is shown before it is decremented, so a start of 3
                    // displays 3, 2 and 1 one second apart, and the fourth tick re-enables the
                    // button.
                    if (mCountDown > 0) {
                        mGetIdentifyCode.setText(getString(
                                R.string.fetch_again_in_seconds, mCountDown));
                        mCountDown--;
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                    } else {
                        mGetIdentifyCode.setText(getResources().getText(
                                R.string.fetch_again).toString());
                        mGetIdentifyCode.setEnabled(true);
                    }
                    break;
                case GET_IDENTIFY_CODE:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 身份验证第一步
        setContentView(R.layout.activity_set_protect_question_step1);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.protect_question);
        // The default preferences supply the phone number shown below and used by fetchVoiceSMS,
        // and the real-name status that onResume checks.
        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        mIdNum = (ClearableEditText) findViewById(R.id.id5);
        mCodeLayout = findViewById(R.id.code_layout);// 两个部分组成，一个验证码输入框，一个获取验证码
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);// 获取验证码
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);// 验证码
        // Swaps the background of the whole code row, input plus fetch button, to follow the
        // input's focus.
        mIdentifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCodeLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.resend_edittext_bg_focused));
                } else {
                    mCodeLayout
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.resend_edittext_bg_default));
                }
            }
        });
        mClear = (ImageView) findViewById(R.id.clear_code);// 清除验证码
        mVerify = (Button) findViewById(R.id.verify);
        mDisplayNameText = (TextView) findViewById(R.id.display_phone_num);
        // With no stored phone number, the -1 default is passed on as the string "-1".
        // User.hideName gets 3 and 3 as its two numeric arguments.
        mDisplayNameText.setText(User.hideName(
                String.valueOf(mSP.getLong("user_phone_number", -1L)), 3, 3));

        mClear.setOnClickListener(this);
        mGetIdentifyCode.setOnClickListener(this);
        mVerify.setOnClickListener(this);
        // 监听验证码是否为空
        mIdentifyCode.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the code field holds text. The visibility
                // check avoids setting it again on every keystroke.
                if (s.length() > 0) {
                    if (mClear.getVisibility() != View.VISIBLE) {
                        mClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    mClear.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any stored status other than 3 shows the profile dialog, including the -1 default when
        // none is stored. This runs on every resume, so coming back from FillUserDataActivity
        // checks the preference again.
        if(mSP.getInt("real_name_authentication_status", -1) != 3) {
            showDialog();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle getters return 0 for absent keys, so a missing leave_time makes the elapsed time
        // very large and mCountDown falls to 0 below.
        int countDown = savedInstanceState.getInt("count_down");
        long leaveTime = savedInstanceState.getLong("leave_time");
        // 经过的秒数
        int diff = (int) ((System.currentTimeMillis() - leaveTime) / 1000);
        // 剩余不足1s时间毫秒数，从此刻开始至下1s的毫秒数
        int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;
        // Any tick still queued is dropped so the restored countdown is not driven twice.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        if (SydApp.DEBUG) {
            Log.w(TAG, "diff: " + diff);
        }
        // Example: 45 seconds saved and 12.3 s elapsed give diff 12 and ms 300, so mCountDown is
        // 33 and the next tick comes after 700 ms, keeping ticks on whole seconds since
        // leave_time.
        mCountDown = countDown - diff;
        if (mCountDown > 0) {
            mGetIdentifyCode.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
        } else {
            // Clamped so a countdown that would already have ended leaves 0 rather than a negative
            // value.
            mCountDown = 0;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // A fresh transaction for each click; at most one show call below commits it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Both inputs are read and trimmed on every click, so entries of only whitespace count as
        // empty in the checks below.
        final String mIdentifyCodeText = mIdentifyCode.getText().toString()
                .trim();
        final String mIdNumText = mIdNum.getText().toString().trim();
        switch (v.getId()) {
            case R.id.get_identify_code://获取验证码
                mSimpleBlockedDialogFragment
                        .updateMessage(getText(R.string.sms_code_getting));
                mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                // Voice flag 0 requests a text code; mSmsListener dismisses the dialog shown just
                // above.
                fetchVoiceSMS(0);

                break;
            case R.id.verify://验证
                // The code is checked before the identity number, so only the first missing field
                // is reported.
                if(TextUtils.isEmpty(mIdentifyCodeText)) {
                    //请输入验证码
                    Toast.makeText(this, R.string.please_input_identify_code, Toast
                            .LENGTH_LONG).show();
                } else if(TextUtils.isEmpty(mIdNumText)) {
                    //请输入身份证号
                    Toast.makeText(this, R.string.please_input_id_num, Toast.LENGTH_LONG)
                            .show();
                } else {
                    mSimpleBlockedDialogFragment
                            .updateMessage(getText(R.string.commit_ing));
                    mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                    // The trimmed code and identity number become params[0] and params[1] in
                    // doInBackground.
                    new SetProtectQuestionAsyncTask(VERIFY )
                            .execute(mIdentifyCodeText ,mIdNumText);
                }
                break;
            case R.id.clear_code:
                mIdentifyCode.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Enqueues a request to url. When the errorCode passed to onSuccessfulResponse is 0, it takes
     * needWaitTime as the countdown and schedules the first tick one second later; otherwise it
     * toasts the server's errorMessage. The blocking dialog is dismissed on every outcome,
     * including transport errors sent to the ErrorListener.
     */
    public void refreshSMS(String url) {
        FastJsonRequest<JSONObject> request = new FastJsonRequest<>(url,
                new TypeReference<JSONObject>() {
                },
                new SydJsonResponseListener<JSONObject>() {
                    @Override
                    public void onSuccessfulResponse(
                            JSONObject response, int errorCode) {
                        if (0 == errorCode) {
                            mCountDown = response.getInteger("needWaitTime");
                            mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                            Toast.makeText(SetProtectQuestionActivity.this, R.string.send_sms_code_successful,
                                    Toast.LENGTH_LONG
                            ).show();
                        } else {
                            String errorMessage = response.getString("errorMessage");
                            Toast.makeText(SetProtectQuestionActivity.this, errorMessage,
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                        mSimpleBlockedDialogFragment.dismiss();
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mSimpleBlockedDialogFragment.dismiss();
                        Toast.makeText(SetProtectQuestionActivity.this, R
                                .string.loading_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        request.enqueue();
    }


    /**
     * 获取验证码，voiceCode 为 1 时请求语音验证码
     */
    private void fetchVoiceSMS(int voiceCode) {
        // Reads the phone number again from the default preferences, with -1 when absent, and
        // passes it as a string along with the fixed label "set_pay_password_sms" and the voice
        // flag. The result arrives in mSmsListener.
        SMSHelper.requestSMS(this,
                String.valueOf(PreferenceManager
                        .getDefaultSharedPreferences(this).getLong(
                                "user_phone_number", -1)),
                "set_pay_password_sms", String.valueOf(voiceCode),
                mSmsListener);
    }
    //异步执行类
    private class SetProtectQuestionAsyncTask extends AsyncTask<String, String, Void> {
        private int mMode;
        public SetProtectQuestionAsyncTask(int mode) {
            mMode = mode;
        }
        @Override
        protected Void doInBackground(String... params) {
            if(mMode == GET_IDENTIFY_CODE ) {
                String url = SydApp.sHost + "account/set_pay_password_sms";
                refreshSMS(url);
            } else if(mMode == VERIFY ) {//验证 验证 码
                // params[0] is the SMS code and params[1] the identity number, in the order
                // onClick passes them.
                refresh(params[0] ,params[1]);
            }
            return null;
        }
    }
    /**
     * The isShowing guard stops a second copy from stacking on one already open. The dialog cannot
     * be cancelled, so the only ways out are finishing this screen or opening
     * FillUserDataActivity.
     */
    private void showDialog() {
        if (mProfileDialog != null && mProfileDialog.isShowing()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_complete_profile_for_protect_question,
                null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.talk_to_me_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SetProtectQuestionActivity.this.finish();
            }
        });
        builder.setPositiveButton(R.string.fill_user_data_right_now, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1; onActivityResult ignores the code and shows this dialog again on
                // any result other than RESULT_OK.
                startActivityForResult(new Intent(SetProtectQuestionActivity.this,
                        FillUserDataActivity.class), 1);
            }
        });
        mProfileDialog = builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs before onResume on return, so a cancelled fill shows the dialog here and the
        // later onResume call returns early at the isShowing guard.
        if(resultCode != RESULT_OK) {
            showDialog();
        }
    }
    /**
     * Posts the SMS code as smscode and the identity number as id5 to account/checksmsid5. On
     * errorCode 0 it opens SetProtectQuestionStep2Activity with the number in the id5 extra and
     * finishes this screen; otherwise it toasts the server's errorMessage and stays. Only the
     * AsyncTask in VERIFY mode calls it.
     */
    private void refresh(final String mIdentifyCodeText, final String IDNumber) {
        String url = SydApp.sHost + "account/checksmsid5";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(url,
                new TypeReference<JSONObject>() {
                },
        new SydJsonResponseListener<JSONObject>() {

            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                if (0 == errorCode) {
                    //意味着跳转到设置安全问题的第二步操作
                    Intent intent = new Intent(SetProtectQuestionActivity.this, SetProtectQuestionStep2Activity.class);
                    intent.putExtra("id5", IDNumber);
                    startActivity(intent);
                    Toast.makeText(SetProtectQuestionActivity.this, R.string.id_num_fit_real_name_success, Toast.LENGTH_LONG
                    ).show();
                    finish();
                } else {
                    String errorMessage = response.getString("errorMessage");
                    Toast.makeText(SetProtectQuestionActivity.this, errorMessage,
                            Toast.LENGTH_LONG
                    ).show();
                }
                // Also reached after finish(), so the blocking dialog is closed on both outcomes.
                mSimpleBlockedDialogFragment.dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mSimpleBlockedDialogFragment.dismiss();
                        Toast.makeText(SetProtectQuestionActivity.this, R
                                .string.loading_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds to the params the base request already carries rather than replacing them.
                Map<String, String> params = super.getParams();
                params.put("smscode", mIdentifyCodeText);
                params.put("id5", IDNumber);
                return params;
            }
        };
        request.enqueue();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the handler stops updating views of a destroyed
        // activity.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
    }
    /**
     * Returns true without adding items, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return true;
    }
}
