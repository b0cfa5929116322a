/*
 * Shows the card that was passed in, then verifies the bank binding and fills in the masked
 * account holder and ID fields. It then takes a phone number, requests an SMS code and submits
 * that code to open the monthly-salary feature. onCreate reads the card extras and calls bankCheck
 * at once. Each click action first runs the phone and protocol checks and then starts a network
 * request. One blocked dialog instance covers every request and is dismissed on both success and
 * error. mHandler drives the 60-second resend countdown, and onDestroy clears its pending ticks.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.FastJsonRequest;
import com.ralriren.investment.android.net.SydJsonResponseListener;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.EmptyTextWatcher;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class OpenMonthSalaryActivity extends CommonBaseActivity implements
        View.OnClickListener {

    /**
     * Message id for the countdown tick, sent first when an SMS code request succeeds and then
     * re-sent to itself every second.
     */
    private static final int ACTION_COUNT_DOWN = 0x60;
    private static final String TAG = OpenMonthSalaryActivity.class
            .getSimpleName();

    private ClearableEditText mPhoneNumEditText;
    private EditText mIdentifyCode;
    private TextView mGetIdentifyCode;
    private TextView mAccountName;
    private TextView mIdNum;
    private CheckBox mAgreeProtocolCheckBox;
    private TextView mUseTip;

    private String mBankCardNo;
    private String mBankCode;
    /**
     * A single instance shared by bankCheck, getSmsValidate and openMonthSalary, each showing it
     * under the tag "block_dialog". Every success and error path dismisses it with
     * dismissAllowingStateLoss, so a response arriving after state is saved does not throw.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment
            .newInstance();

    /**
     * Seconds left before a new SMS code may be requested; mHandler decrements it and resets it to
     * 60 when it reaches zero.
     */
    private int mCountDown = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_salary_card_info);
        // Runs before bankCheck shows the shared dialog, so any blocked dialog the fragment
        // manager restored after recreation is dealt with first.
        SimpleBlockedDialogFragment.dismissRestored(getSupportFragmentManager());

        Intent lastIntent = getIntent();
        mBankCardNo = lastIntent.getStringExtra("bankNo");
        String bankIcon = lastIntent.getStringExtra("bankIcon");
        String bankName = lastIntent.getStringExtra("bankName");
        mBankCode = lastIntent.getStringExtra("bankCode");
        View clearCellNumberImage = findViewById(R.id.clear_cell_number);
        clearCellNumberImage.setOnClickListener(this);
        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        // The watcher is given the clear image and listens to the SMS code field, not the phone
        // field; the clear image's click handler also clears the code field.
        mIdentifyCode.addTextChangedListener(new EmptyTextWatcher(
                clearCellNumberImage));
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);
        mGetIdentifyCode.setOnClickListener(this);
        mAccountName = (TextView) findViewById(R.id.name);
        mIdNum = (TextView) findViewById(R.id.id_number);
        mPhoneNumEditText = (ClearableEditText) findViewById(R.id.phone_num);
        findViewById(R.id.open).setOnClickListener(this);

        mAgreeProtocolCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);
        TextView protocolTextView = (TextView) findViewById(R.id.protocol);
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());

        String protocolLinksetHtml = getString(R.string.month_salary_protocol_link);
        protocolTextView.setText(AppHtmlParser.fromHtml(protocolLinksetHtml));

        ImageView bankIconImageView = (ImageView) findViewById(R.id.bank_icon);
        TextView bankNameTextView = (TextView) findViewById(R.id.bank_name);
        TextView bankCardNumberTextView = (TextView) findViewById(R.id.bank_card_number);
        View changeTextView = findViewById(R.id.change);
        changeTextView.setVisibility(View.GONE);
        this.mUseTip = (TextView) findViewById(R.id.use_tip);


        BitmapUtil.into(bankIcon, bankIconImageView);
        bankNameTextView.setText(bankName);
        bankCardNumberTextView.setText(mBankCardNo);
        // Starts the binding check as soon as the screen is built; showUserInfo fills the name, ID
        // and tip fields only when this request returns result code 0.
        bankCheck();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.month_salary_bank_card);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_identify_code:

                String mobile = mPhoneNumEditText.getText().toString().trim();

                // isPhoneNumber returns true for an invalid number, after showing a toast. The
                // button is disabled only when the request is actually sent, so repeated taps
                // cannot queue duplicate SMS requests.
                if (!isPhoneNumber(mobile)) {
                    mGetIdentifyCode.setEnabled(false);
                    getSmsValidate(mobile, mBankCardNo, mBankCode);
                }
                break;
            case R.id.clear_cell_number:
                // This is the clear image's action, and it empties the SMS code field.
                mIdentifyCode.setText("");
                break;
            case R.id.open:
                String mobile2 = mPhoneNumEditText.getText().toString().trim();

                // Because of && short-circuiting, an invalid phone number skips the protocol
                // check, so the user sees one toast at a time. The phone number is only validated
                // here and is not sent with the open request.
                if (!isPhoneNumber(mobile2) && !checkHasReadPtotocol()) {
                    openMonthSalary(mIdentifyCode.getText().toString(),
                            mBankCardNo, mBankCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true, after showing a toast, when the agreement box is unchecked, meaning the caller
     * must stop.
     */
    private boolean checkHasReadPtotocol() {
        if (!mAgreeProtocolCheckBox.isChecked()) {
            new ToastBuilder(R.string.read_protocol).setDuration(1).show();
            return true;
        }
        return false;
    }

    /**
     * Returns true when AppHelper rejects the number, after showing a toast. Callers proceed only
     * on false.
     */
    private boolean isPhoneNumber(String mobile) {
        if (!AppHelper.isPhoneNumber(mobile)) {
            new ToastBuilder(R.string.input_right_new_phone).setDuration(1)
                    .show();
            return true;
        }

        return false;
    }

    /**
     * Posts the phone number and card details to request an SMS code. It re-enables the button on
     * every outcome and starts the countdown only when the result code is 0.
     */
    private void getSmsValidate(String mobile, String bankNo, String bankCode) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        String smsValidateUrl = "https://app.finance.example/app/1.1/fixedmonth/bankbind/sms/validate";
        new FastJsonRequest<JSONObject>(smsValidateUrl,
                new TypeReference<JSONObject>() {
                }, new SydJsonResponseListener() {

            @Override
            public void onSuccessfulResponse(JSONObject jsonObject,
                                             int resultCode) {
                // Re-enabled first so a failed request leaves the button usable. On success, the
                // first countdown tick disables it again.
                mGetIdentifyCode.setEnabled(true);
                if (resultCode == 0) {
                    // 开始倒计时
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                } else {
                    new ToastBuilder(jsonObject.getString("errorMessage"))
                            .show();
                }

                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mGetIdentifyCode.setEnabled(true);
                new ToastBuilder(R.string.loading_error).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds the three fields to the map the base request supplies rather than replacing
                // it, so any parameters the base class sets are still sent.
                Map<String, String> params = super.getParams();
                params.put("mobile", mobile);
                params.put("bankNo", bankNo);
                params.put("bankCode", bankCode);
                return params;
            }
        }.enqueue();
    }

    /**
     * Submits the entered SMS code with the card number and bank code. A 0 result leads to the
     * confirmation dialog; any other result shows the server's errorMessage.
     */
    private void openMonthSalary(String smsCode, String bankNo, String bankCode) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.open_month_salary));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        String openMonthSalaryUrl = "https://app.finance.example/app/1.1/fixedmonth/open";
        new FastJsonRequest<JSONObject>(openMonthSalaryUrl,
                new TypeReference<JSONObject>() {
                }, new SydJsonResponseListener() {

            @Override
            public void onSuccessfulResponse(final JSONObject jsonObject,
                                             int resultCode) {
                if (resultCode == 0) {
                    // Reached only on result code 0, because the dialog reads data.hint from the
                    // response.
                    showConfirmOpenDialog(jsonObject);
                } else {
                    new ToastBuilder(jsonObject.getString("errorMessage"))
                            .show();
                }

                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ToastBuilder(R.string.loading_error).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("smsCode", smsCode);
                params.put("bankNo", bankNo);
                params.put("bankCode", bankCode);
                return params;
            }
        }.enqueue();

    }

    /**
     * Shows the server's data.hint text. Confirming opens the settings screen with state "1" and
     * leaves this activity on the back stack.
     */
    private void showConfirmOpenDialog(final JSONObject response) {
        new AlertDialog.Builder(this)
                .setMessage(response.getJSONObject("data").getString("hint"))
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                                Intent intent = new Intent(
                                        OpenMonthSalaryActivity.this,
                                        MyMonthSalarySettingsInfoActivity.class);
                                intent.putExtra("state", "1");
                                startActivity(intent);
                            }
                        }).show();
    }

    /**
     * Sends the binding check request without adding any parameters of its own. A 0 result passes
     * the response and the current user to showUserInfo.
     */
    private void bankCheck() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.checking));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        // Captured when the request is sent so that showUserInfo can include it in the error
        // report if no real name comes back.
        final User user = User.getInstance();
        String bankCheckUrl = "https://app.finance.example/app/1.1/fixedmonth/bankbind/check";
        new FastJsonRequest<JSONObject>(bankCheckUrl,
                new TypeReference<JSONObject>() {
                }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject jsonObject,
                                             int resultCode) {
                if (resultCode == 0) {
                    showUserInfo(jsonObject, user);
                } else {
                    new ToastBuilder(jsonObject.getString("errorMessage"))
                            .show();
                }

                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ToastBuilder(R.string.loading_error).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).enqueue();
    }

    /**
     * Reads data.hint, data.realName and data.id5 from a successful check. The ID number is shown
     * exactly as the server sends it; only the name is masked here.
     */
    private void showUserInfo(JSONObject jsonObject, User user) {
        JSONObject data = jsonObject.getJSONObject("data");
        mUseTip.setText(data.getString("hint"));
        String realName = data.getString("realName");
        if (TextUtils.isEmpty(realName)) {

            // An empty or missing name is reported to analytics together with the user and the
            // whole response. Display still continues, and the name field is left unchanged.
            MobclickAgent.reportError(this, "User : { " + user + " } response = " + jsonObject);

        }
        // A null name counts as length 0 so the masking below is skipped. For example, "abc" has
        // length 3, keeps "a" and appends 2 stars, giving "a**".
        int realNameLenth = realName == null ? 0 : realName.length();
        if (realNameLenth >= 1) {
            // keep the first character, mask the rest
            String tmp = realName.substring(0, 1);
            for (int i = 0; i < realNameLenth - 1; i++) {
                tmp += "*";
            }
            mAccountName.setText(tmp);
        }
        mIdNum.setText(data.getString("id5"));
    }

    /**
     * Runs on the thread that created the activity, so it can update the button text directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    // Example: the first tick turns 60 into 59 and shows it. After 59 more
                    // one-second ticks the count reaches 0, and the next tick takes the else
                    // branch and re-enables the button, about 60 seconds in total.
                    if (mCountDown > 0) {
                        mCountDown--;
                        mGetIdentifyCode.setText(getString(
                                R.string.fetch_again_in_seconds, mCountDown));
                        mGetIdentifyCode.setEnabled(false);
                        // Each tick schedules the next one, so only one countdown message is
                        // pending at a time once it has started.
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                    } else {
                        // Reset so that the next successful SMS request counts down from 60 again.
                        mCountDown = 60;
                        mGetIdentifyCode.setText(getString(R.string.fetch_again));
                        mGetIdentifyCode.setEnabled(true);
                        mGetIdentifyCode.setClickable(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler does not update views after the activity is gone.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
    }

}
