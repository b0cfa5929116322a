/*
 * Sets the trade password after a real-name check and an SMS or voice code. onCreate reads the
 * stored phone number, real-name status and trade-password flag from the default
 * SharedPreferences. If the status is not 3, it shows a dialog that cannot be cancelled. The code
 * button shows one reused blocking dialog and asks SMSHelper for a code. The reply sets
 * mCountDown, and mHandler ticks it down once per second; mCountDown is also saved and restored
 * across recreation. Saving validates the code and password locally, then posts them to
 * account/set_pay_password. On success it stores the password flag and finishes with RESULT_OK.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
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
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 设置交易密码
 */
public class SetTradePasswordActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SetTradePasswordActivity.class.getSimpleName();
    private TextView mHidePhoneNum;
    private TextView mGetIdenctifyCode;
    private ImageView mClearCellNumber;
    private ClearableEditText mSetTradePassword;
    private Button mSave;
    private EditText mIdentifyCode;
    private ClearableEditText mIdentifyNum;
    private LinearLayout mCellNumberLayout;

    /**
     * The only message id mHandler handles; it is also used to cancel pending ticks in restore,
     * onDestroy and the code-101 branch.
     */
    private static final int ACTION_COUNT_DOWN = 1;
    /**
     * One fragment is reused for both the code request and the save request. It is shown under the
     * tag "block_dialog", which onCreate uses to find a copy the framework restored.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /**
     * Copied from "trade_password_status", which the success branch of refresh sets to true. When
     * true, the id5 field is shown.
     */
    private boolean isSetTradePassword = false;

    /**
     * Seconds left before a code can be requested again. The SMS reply and restoreInstanceState
     * set it, each tick lowers it, and onSaveInstanceState stores it.
     */
    private int mCountDown = 0;
    /**
     * Each tick shows the current value, lowers it and queues the next tick one second later. For
     * example, 60 shows 60, 59 … 1, and a 61st tick shows the "fetch again" text and re-enables
     * the label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    if (mCountDown > 0) {
                        mGetIdenctifyCode.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
                        mCountDown--;
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                        mGetIdenctifyCode.setEnabled(false);
                    } else {
                        mGetIdenctifyCode.setText(getResources().getText(R.string.fetch_again).toString());
                        mGetIdenctifyCode.setEnabled(true);
                        mGetIdenctifyCode.setClickable(true);

                    }
                    break;
            }
        }
    };
    private SharedPreferences mSp;

    // 使用android 的toolbar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_trade_password);
        // A blocking dialog that the framework restored belongs to no request of this instance,
        // so nothing else would dismiss it.
        SimpleBlockedDialogFragment restoredDialog = (SimpleBlockedDialogFragment) getFragmentManager().findFragmentByTag("block_dialog");
        if (restoredDialog != null) {
            restoredDialog.dismissAllowingStateLoss();
        }
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.trade_password);

        mHidePhoneNum = (TextView) findViewById(R.id.display_phone_num);
        mGetIdenctifyCode = (TextView) findViewById(R.id.get_identify_code);
        mClearCellNumber = (ImageView) findViewById(R.id.clear_cell_number);
        mSetTradePassword = (ClearableEditText) findViewById(R.id.set_trade_password);
        mSave = (Button) findViewById(R.id.save_trade_password);
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        mIdentifyNum = (ClearableEditText) findViewById(R.id.input_identify_num);
        mCellNumberLayout = (LinearLayout) findViewById(R.id.cell_number_layout);
        // restore after the views are bound, the countdown touches mGetIdenctifyCode
        if (null != savedInstanceState) {
            restoreInstanceState(savedInstanceState);
        }
        // restoreInstanceState does not use mSp, so assigning it here is enough for the reads
        // below and for the refresh callback.
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        mGetIdenctifyCode.setOnClickListener(this);
        mClearCellNumber.setOnClickListener(this);
        mSave.setOnClickListener(this);

        // The wrapper layout's background follows the focus of the code field, using the focused
        // or default drawable.
        mIdentifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCellNumberLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.resend_edittext_bg_focused));
                } else {
                    mCellNumberLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.resend_edittext_bg_default));
                }
            }
        });

        // The clear icon is visible only while the code field has text. Tapping it empties the
        // field, and this watcher then hides the icon again.
        mIdentifyCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String imString = s.toString();
                int length = imString.length();
                if (length > 0) {
                    if (mClearCellNumber.getVisibility() != View.VISIBLE) {
                        mClearCellNumber.setVisibility(View.VISIBLE);
                    }
                } else {
                    mClearCellNumber.setVisibility(View.GONE);
                }
            }
        });

        // The phone number is stored as a long. A missing key yields -1, so the text "-1" is what
        // User.hideName receives, with 3 and 3.
        mHidePhoneNum.setText(User.hideName(String.valueOf(mSp.getLong("user_phone_number",
                    -1L)), 3, 3));

        // Only status 3 skips the dialog. A missing key gives -1, which shows it.
        isAuthentic = mSp.getInt("real_name_authentication_status", -1);
        if (isAuthentic != 3) {
            showDialog();
        }
        // When the flag is set, the id5 field is shown; refresh sends its text in both cases.
        isSetTradePassword = mSp.getBoolean("trade_password_status", false);
        if (isSetTradePassword) {
            mIdentifyNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subtracts the time spent away from the saved countdown. Example: 30 saved and 4300 ms
     * elapsed gives diff 4 and ms 300, so mCountDown becomes 26 and the first tick fires after 700
     * ms.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        int countDown = savedInstanceState.getInt("count_down");
        long leaveTime = savedInstanceState.getLong("leave_time");
        int diff = (int) (System.currentTimeMillis() - leaveTime) / 1000;
        int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;
        // Clears any queued tick so that only one tick chain runs after restoring.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        if (SydApp.DEBUG) {
            Log.w(TAG, "diff: " + diff);
        }
        mCountDown = countDown - diff;
        if (mCountDown > 0) {
            mGetIdenctifyCode.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
        } else {
            // Clamped to 0 when the wait has already passed. The label then keeps its layout
            // state, because no tick is queued.
            mCountDown = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the count together with the wall-clock time, so restoreInstanceState can subtract
        // the time spent away.
        outState.putInt("count_down", mCountDown);
        outState.putLong("leave_time", System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Stops the tick chain so that no tick updates the label after destroy.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
        super.onDestroy();
    }

    @Override
    protected String getTag() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_cell_number:
                mIdentifyCode.setText("");
                break;

            // The blocking dialog stays up until mSmsListener dismisses it. voiceCode 0 marks this
            // as the first request.
            case R.id.get_identify_code: {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
                mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                fetchVoiceSMS(0);
            }
            break;

            case R.id.save_trade_password:
                commit();

                break;
            default:
                break;
        }
    }

    /**
     * Sends the request only when both local checks pass. The return value is not used by onClick.
     */
    private boolean commit() {

        if (checkInput()) {
            refresh();
        }

        return false;
    }

    private boolean checkSmsCode() {
        boolean result = true;
        String code = mIdentifyCode.getText().toString();
        // The trimmed text must have exactly 4 characters. For example, "123" fails and shows a
        // toast.
        if (code.trim().length() != 4) {
            Toast.makeText(this, R.string.sms_local_check_error, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    private boolean checkPassword() {
        boolean result = true;

        String password = mSetTradePassword.getText().toString();
        // Pattern.matches needs the whole string to match, so the password must be 5 to 20
        // characters. For example, "abcd" fails and "abcde" passes.
        if (!Pattern.matches("." + "{5,20}", password)) {
            Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    private boolean checkInput() {
        // The && short-circuits, so at most one error toast is shown and the password is not
        // checked while the code is invalid.
        return checkSmsCode() && checkPassword();
    }

    /**
     * voiceCode is 0 from the button and 1 when the user accepts in the code-101 dialog. The phone
     * number is read again from preferences and sent with the purpose "set_pay_password".
     */
    private void fetchVoiceSMS(int voiceCode) {
        SMSHelper.requestSMS(this,
                String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getLong("user_phone_number",
                        -1L)),
                "set_pay_password", String.valueOf(voiceCode), mSmsListener);
    }

    protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {
        @Override
        public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            // Dismissed first, so a null result still releases the dialog. The button then keeps
            // whatever state it had. The reply can come after the state was saved.
            mSimpleBlockedDialogFragment.dismissAllowingStateLoss();

            if (null != sendResult) {

                // A wait of 0 re-enables the label at once. Any other value starts the countdown
                // with an immediate first tick.
                int leftTime = sendResult.needWaitTime;
                if (leftTime == 0) {
                    mGetIdenctifyCode.setText(R.string.fetch_again);
                    mGetIdenctifyCode.setEnabled(true);
                } else {
                    mCountDown = leftTime;
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                }
                // The toast is created empty and is shown only in the default branch, with the
                // server's message.
                Toast t = Toast.makeText(SetTradePasswordActivity.this, "", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                // Codes 0 and 3 need no further UI. 101 and 102 change the label and open a choice
                // dialog or AppHelper.call. Any other code shows the message.
                switch (sendResult.code) {
                    case 0:
                    case 3:
                        break;
                    case 101:
                        // Cancels the countdown started just above, so the label keeps the
                        // accept_voice_code text while the dialog decides. Reject re-enables the
                        // label, and accept asks again with voiceCode 1.
                        mHandler.removeMessages(ACTION_COUNT_DOWN);
                        mGetIdenctifyCode.setText(R.string.accept_voice_code);
                        mGetIdenctifyCode.setEnabled(false);
                        UiHelper.showDialog(SetTradePasswordActivity.this, sendResult.getMessage(),
                                R.string.reject, R.string.accept, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mGetIdenctifyCode.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        fetchVoiceSMS(1);
                                        dialog.dismiss();
                                    }
                                });
                        break;
                    case 102:
                        mGetIdenctifyCode.setText(R.string.accept_voice_code);
                        mGetIdenctifyCode.setEnabled(true);
                        AppHelper.call(SetTradePasswordActivity.this);
                        break;
                    default:
                        String errorMessage = sendResult.message;
                        t.setText(errorMessage);
                        t.show();
                }
            }
        }

    };

    /**
     * Shows the blocking dialog, then copies the three fields into finals, so getParams sends the
     * values as they were at tap time even if the user edits afterwards.
     */
    public void refresh() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");

        // Read even when the id5 field is hidden; the request then carries whatever text the field
        // holds.
        final String id5 = mIdentifyNum.getText().toString();
        final String payPassword = mSetTradePassword.getText().toString();
        final String smsCode = mIdentifyCode.getText().toString();

        String url = SydApp.sHost + "account/set_pay_password";
        FastJsonRequest<JSONObject> setPayPasswordRequest = new FastJsonRequest<JSONObject>(url,
                new TypeReference<JSONObject>() {
                },
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        // Error code 0 stores the trade-password flag, returns RESULT_OK and
                        // finishes. Otherwise the server's errorMessage is shown. The dialog is
                        // dismissed in both cases.
                        if (errorCode == 0) {
                            mSp.edit().putBoolean("trade_password_status", true).apply();
                            Toast.makeText(SetTradePasswordActivity.this,
                                    R.string.set_trade_password_success, Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String errorMessage = response.getString("errorMessage");
                            Toast.makeText(SetTradePasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or parse failures release the dialog and show a generic loading error.
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                Toast.makeText(SetTradePasswordActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds the four fields to the parameters built by the superclass.
                Map<String, String> params = super.getParams();
                params.put("id5", id5);
                params.put("paypassword", payPassword);
                // The screen has a single password field, so the same value fills both the
                // password and the confirmation.
                params.put("confirmpaypassword", payPassword);
                params.put("smscode", smsCode);
                return params;
            }
        };

        setPayPasswordRequest.enqueue();
    }

    /**
     * Request code for FillUserDataActivity. onActivityResult does not compare it.
     */
    private static final int GET_AUTHENTIC_STATUS_CODE = 1;

    /**
     * Real-name status read from "real_name_authentication_status"; only 3 avoids the dialog.
     */
    private Integer isAuthentic;

    /**
     * Cannot be cancelled, so the user must choose. The negative button closes this screen. The
     * positive button opens FillUserDataActivity for a result, and onActivityResult shows the
     * dialog again unless that result is RESULT_OK.
     */
    private void showDialog() {

        View view = View.inflate(SetTradePasswordActivity.this, R.layout.authentic_real_name_tips_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(SetTradePasswordActivity.this);
        builder.setView(view);
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.talk_to_me_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SetTradePasswordActivity.this.finish();
            }
        });

        builder.setPositiveButton(R.string.fill_user_data_right_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(SetTradePasswordActivity.this, FillUserDataActivity.class),
                        GET_AUTHENTIC_STATUS_CODE);
            }
        });

        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a back press, brings the dialog back.
        // RESULT_OK leaves the screen open without reading the status again.
        if (resultCode != RESULT_OK) {
            showDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no menu items.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
