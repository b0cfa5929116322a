/*
 * Shows the bank card handed over by the caller, checks it with the server, and lets the user open
 * the service on that card with an SMS code. onCreate reads the card extras, binds the views and
 * runs bankCheck, whose reply fills in the usage hint, the masked name and the ID number. The code
 * button sends the phone number to the SMS endpoint, and on success mHandler starts a countdown
 * that ticks once a second. The open button posts the typed code and, on success, shows a confirm
 * dialog that leads to the settings screen. All three requests share one blocking progress dialog
 * under the tag "block_dialog", which is shown before each call and dismissed in every callback.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class OpenMonthSalaryActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = OpenMonthSalaryActivity.class.getSimpleName();
    /**
     * 倒计时
     */
    private static final int ACTION_COUNT_DOWN = 0x60;
    /**
     * 进度对话框
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    private ClearableEditText mPhoneNumEditText;
    /**
     * Holds the SMS code. Its text is sent as smsCode when opening, and mClear empties it.
     */
    private EditText mIdentifyCode;
    /**
     * Visible only while the code field has text; clicking it empties that field.
     */
    private ImageView mClear;
    private Button mOpenButton;
    private TextView mGetIdentifyCode;
    private CheckBox mAgreeProtocolCheckBox;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private ImageView mBankIconImageView;
    private TextView mBankNameTextView;
    private TextView mCardNumTextView;
    private TextView mAccountName;
    private TextView mIdNum;
    private TextView mChangeTextView;

    private TextView mUseTip;

    /**
     * Card number, icon URL, bank name and bank code all come from the launching intent's extras
     * and are null when an extra is missing. The card number and bank code are sent with both the
     * SMS request and the open request.
     */
    private String mBankCardNo;
    private String mBankIcon;
    private String mBankName;
    private String mBankCode;

    /**
     * Seconds left before a new SMS code can be requested. The handler counts it down from 60 and
     * sets it back to 60 once it reaches zero.
     */
    private int mCountDown = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_salary_card_info);
        // After a restore, the fragment manager recreates the old instance's progress dialog under
        // "block_dialog". This instance holds a different dialog object and could never dismiss
        // that one, so it is dismissed here.
        if (savedInstanceState != null) {
            Object restored = getFragmentManager().findFragmentByTag("block_dialog");
            if (restored instanceof SimpleBlockedDialogFragment) {
                ((SimpleBlockedDialogFragment) restored).dismissAllowingStateLoss();
            }
        }

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.month_salary_bank_card);

        Intent intent = getIntent();
        mBankCardNo = intent.getStringExtra("bankNo");
        mBankIcon = intent.getStringExtra("bankIcon");
        mBankName = intent.getStringExtra("bankName");
        mBankCode = intent.getStringExtra("bankCode");

        mIdentifyCode = (EditText) findViewById(R.id.identify_code);
        // Shows the clear icon while the code field holds at least one character and hides it when
        // the field is empty.
        mIdentifyCode.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (mClear.getVisibility() != View.VISIBLE) {
                        mClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    mClear.setVisibility(View.GONE);
                }
            }
        });
        mClear = (ImageView) findViewById(R.id.clear_cell_number);
        mClear.setOnClickListener(this);
        mGetIdentifyCode = (TextView) findViewById(R.id.get_identify_code);
        mGetIdentifyCode.setOnClickListener(this);

        mAccountName = (TextView) findViewById(R.id.name);
        mIdNum = (TextView) findViewById(R.id.id_number);

        mPhoneNumEditText = (ClearableEditText) findViewById(R.id.phone_num);

        mOpenButton = (Button) findViewById(R.id.open);
        mOpenButton.setOnClickListener(this);

        mAgreeProtocolCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);

        mBankIconImageView = (ImageView) findViewById(R.id.bank_icon);
        mBankNameTextView = (TextView) findViewById(R.id.bank_name);
        mCardNumTextView = (TextView) findViewById(R.id.bank_card_number);
        mChangeTextView = (TextView) findViewById(R.id.change);
        // The change link is hidden on this screen.
        mChangeTextView.setVisibility(View.GONE);
        mUseTip = (TextView) findViewById(R.id.use_tip);

        // The card header is filled straight from the extras and needs no server data.
        mImageLoader.displayImage(mBankIcon, mBankIconImageView);
        mBankNameTextView.setText(mBankName);
        mCardNumTextView.setText(mBankCardNo);

        findViewById(R.id.protocol0).setOnClickListener(OpenMonthSalaryActivity.this);
        findViewById(R.id.protocol1).setOnClickListener(OpenMonthSalaryActivity.this);

        // Runs last because its reply writes into mUseTip, mAccountName and mIdNum, so those views
        // must already be bound.
        bankCheck();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_cell_number:
                mIdentifyCode.setText("");
                break;
            case R.id.get_identify_code:
                // isPhoneNumber returns true for an invalid number after showing a toast, so the
                // request goes out only for a valid one. Disabling the button first blocks
                // repeated taps while the request is pending.
                String phoneNum = mPhoneNumEditText.getText().toString().trim();
                if (!isPhoneNumber(phoneNum)) {
                    mGetIdentifyCode.setEnabled(false);
                    getSmsValidate(phoneNum, mBankCardNo, mBankCode);
                }
                break;
            case R.id.protocol0:
                Intent intent0 = new Intent(this, WebViewActivity.class);
                intent0.putExtra("url","https://events.lender.example/info/web/873.htm");
                intent0.putExtra("title", "月薪宝”服务协议");
                startActivity(intent0);
                break;
            case R.id.protocol1:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url","https://events.lender.example/info/web/872.htm");
                intent1.putExtra("title", "委托扣款授权书");
                startActivity(intent1);
                break;
            case R.id.open:
                String phoneNum2 = mPhoneNumEditText.getText().toString().trim();
                // Both helpers return true on failure and show their own toast. Because &&
                // short-circuits, the checkbox is only looked at once the phone number passes, so
                // at most one toast appears. The phone number is not sent here; only the code,
                // card number and bank code are.
                if (!isPhoneNumber(phoneNum2) && !checkHasReadPtotocol()) {
                    openMonthSalary(mIdentifyCode.getText().toString(), mBankCardNo, mBankCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true after a toast when the agreement checkbox is unticked; false means the user has
     * agreed.
     */
    private boolean checkHasReadPtotocol() {
        boolean result = false;
        if (!mAgreeProtocolCheckBox.isChecked()) {
            result = true;
            new ToastBuilder(OpenMonthSalaryActivity.this, R.string.read_protocol).setDuration(Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Returns true after a toast when AppHelper rejects the number, so a false result means the
     * number is valid.
     */
    private boolean isPhoneNumber(String phoneNum) {
        boolean result = false;
        if (!AppHelper.isPhoneNumber(phoneNum)) {
            result = true;
            new ToastBuilder(OpenMonthSalaryActivity.this, R.string.input_right_new_phone).setDuration(Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Shows the blocking dialog, then posts mobile, bankNo and bankCode to the SMS endpoint. Every
     * outcome re-enables the code button and dismisses the dialog.
     */
    private void getSmsValidate(final String phoneNum, final String bankNo, final String bankCode) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");

        String url = SydApp.sHost + "1.1/fixedmonth/bankbind/sms/validate";

        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>(){}
                , new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                // The button is re-enabled here, but a successful reply starts the countdown at
                // once, and its first tick disables the button again.
                mGetIdentifyCode.setEnabled(true);
                if (errorCode == 0) {
                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                } else {
                    // A non-zero errorCode carries its text in errorMessage, which is shown as is.
                    String errorMsg = response.getString("errorMessage");
                    new ToastBuilder(OpenMonthSalaryActivity.this, errorMsg).show();
                }
                // dismissAllowingStateLoss keeps the dismiss from throwing when the reply arrives
                // after the activity has saved its state.
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mGetIdentifyCode.setEnabled(true);
                new ToastBuilder(OpenMonthSalaryActivity.this, R.string.loading_error).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds to the base parameters instead of replacing them, so whatever
                // FastJsonRequest puts in is still sent.
                Map<String, String> params = super.getParams();
                params.put("mobile", phoneNum);
                params.put("bankNo", bankNo);
                params.put("bankCode", bankCode);
                return params;
            }
        };
        request.enqueue();
    }

    /**
     * Follows the same steps as getSmsValidate but against the open endpoint, sending smsCode with
     * the card number and bank code. A successful reply goes to showConfirmOpenDialog.
     */
    private void openMonthSalary(final String smsCode, final String bankNo, final String bankCode) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.open_month_salary));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");

        String url = SydApp.sHost + "1.1/fixedmonth/open";

        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>(){}
                , new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                if (errorCode == 0) {
                    showConfirmOpenDialog(response);
                } else {
                    String errorMsg = response.getString("errorMessage");
                    new ToastBuilder(OpenMonthSalaryActivity.this, errorMsg).show();
                }
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ToastBuilder(OpenMonthSalaryActivity.this, R.string.loading_error).show();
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
        };
        request.enqueue();
    }


    /**
     * Shows the server's data.hint text. Confirming cancels the dialog and starts the settings
     * screen with state "1", while this activity stays on the back stack.
     */
    private void showConfirmOpenDialog(JSONObject response) {
        JSONObject data = response.getJSONObject("data");
        new AlertDialog.Builder(OpenMonthSalaryActivity.this)
                .setMessage(data.getString("hint"))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();
                        Intent intent = new Intent(OpenMonthSalaryActivity.this, MyMonthSalarySettingsInfoActivity.class);
                        intent.putExtra("state","1");
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Called once from onCreate and sends only the base request parameters. The user singleton is
     * captured so it can go into the error report when no real name comes back.
     */
    private void bankCheck() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.checking));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");

        final User user = User.getInstance(this);

        String url = SydApp.sHost + "1.1/fixedmonth/bankbind/check";

        FastJsonRequest<JSONObject> request = new FastJsonRequest<>(url, new TypeReference<JSONObject>(){}
                , new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                if (errorCode == 0) {
                    showUserInfo(response, user);
                } else {
                    String errorMsg = response.getString("errorMessage");
                    new ToastBuilder(OpenMonthSalaryActivity.this, errorMsg).show();
                }
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ToastBuilder(OpenMonthSalaryActivity.this, R.string.loading_error).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        });
        request.enqueue();
    }

    /**
     * Fills in the hint, the masked name and the id5 value from data. An empty realName is
     * reported to the analytics error log together with the user and the full response.
     */
    private void showUserInfo(JSONObject response, User user) {
        JSONObject data = response.getJSONObject("data");
        mUseTip.setText(data.getString("hint"));
        String name = data.getString("realName");

        if (TextUtils.isEmpty(name)) {
            MobclickAgent.reportError(this, "User : { " + user + " } response = " + response);
        }

        // show only the first character of the real name, mask the rest
        int rangNum = name == null ? 0 : name.length();
        // A null or empty name leaves the name view as it was.
        if (rangNum >= 1) {
            String firstName = name.substring(0, 1);
            // Appends one asterisk for each character after the first, so "abcd" (4 chars) becomes
            // "a***" and a one-character name is shown unchanged.
            for (int i=0;i<rangNum - 1;i++) {
                firstName += "*";
            }
            mAccountName.setText(firstName);
        }
        mIdNum.setText(data.getString("id5"));
    }

    /**
     * Runs the SMS countdown. Each ACTION_COUNT_DOWN tick lowers mCountDown, shows the seconds
     * left and schedules the next tick 1000 ms later. Starting from 60, the first tick shows 59
     * and the sixtieth shows 0. The next tick finds 0, resets the counter to 60 and re-enables the
     * button, about 60 seconds after the first tick.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    if (mCountDown > 0) {
                        mCountDown--;
                        mGetIdentifyCode.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
                        mGetIdentifyCode.setEnabled(false);
                        mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                    } else {
                        mCountDown = 60;
                        mGetIdentifyCode.setText(getString(R.string.fetch_again));
                        mGetIdentifyCode.setEnabled(true);
                        mGetIdentifyCode.setClickable(true);
                    }
                    break;
                default:break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks; otherwise the anonymous Handler would keep rescheduling itself and
        // touching this activity's views after it is destroyed.
        mHandler.removeMessages(ACTION_COUNT_DOWN);
    }
}
