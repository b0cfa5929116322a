/*
 * onClick reads the mobile once and routes the two requests. The code button goes through
 * checkMobile, which hands the button to LoginActivity.fetchVoiceCode only when the reply says the
 * mobile is not registered. The register button checks the inputs in order before calling
 * register. register blocks the screen with mBlockedDialogFragment and, on success, reuses
 * LoginActivity.saveLogin with the mobile as the login name before moving on. The get-code
 * button's enabled state acts as the guard: it is disabled while a code request is in flight and
 * enabled again on each failure.
 */
package com.ralriren.investment.android.ui.passport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.Url;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.component.lock.activity.SetLockPatternActivity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.PasswordValidator;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

/**
 * Registers a mobile: appCheckMobile refuses one already registered, a voice code is sent to it,
 * and appRegister takes mobile, code and login password. The new user is signed in and led to the
 * gesture-lock setup, which goes on to RegisterSuccessfullyActivity.
 */
public class RegisterActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private ClearableEditText mMobileView;
    private EditText mCodeView;
    private TextView mGetCodeView;
    private ClearableEditText mPasswordView;
    /**
     * One dialog per activity, shown under the tag "block_dialog" while appRegister runs and
     * dismissed in both of its callbacks.
     */
    private final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    public RegisterActivity() {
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
        setContentView(R.layout.activity_register);
        SecureFlagHelper.addSecureFlag(this);
        mMobileView = (ClearableEditText) findViewById(R.id.mobile);
        mCodeView = (EditText) findViewById(R.id.identify_code);
        mGetCodeView = (TextView) findViewById(R.id.get_identify_code);
        mPasswordView = (ClearableEditText) findViewById(R.id.new_password);
        PasswordValidator.setupValidator(this, findViewById(R.id.password_layout));
        mGetCodeView.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.protocol).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("注册");
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Read once before the switch, because both the code branch and the register branch need
        // the trimmed mobile.
        final String mobile = mMobileView.getText().toString().trim();
        switch (v.getId()) {
            case R.id.get_identify_code:
                if (LoginActivity.isMobile(mobile)) {
                    checkMobile(mobile);
                } else {
                    new ToastBuilder(R.string.input_right_phone_number).show();
                }
                break;
            case R.id.register:
                String code = mCodeView.getText().toString().trim();
                String password = mPasswordView.getText().toString();
                // The checks run in order and stop at the first failure: mobile format, then a
                // non-empty code, then checkPassword. register runs only when all three pass.
                if (!LoginActivity.isMobile(mobile)) {
                    new ToastBuilder(R.string.input_right_phone_number).show();
                } else if (TextUtils.isEmpty(code)) {
                    new ToastBuilder(R.string.please_input_identify_code).show();
                } else if (PasswordValidator.checkPassword(this, password)) {
                    register(mobile, code, password);
                }
                break;
            case R.id.protocol:
                AppHelper.startWebView(this, "注册服务协议", Url.STATIC_WEB_AGREE_REGIST_SERVICE);
                break;
            default:
                break;
        }
    }

    private void checkMobile(final String mobile) {
        // Stays disabled through the check and, when the mobile is free, through fetchVoiceCode's
        // own request and countdown.
        mGetCodeView.setEnabled(false);
        RequestHelper.getRequest(Url.PASSPORT_APPCHECKMOBILE, new TypeReference<JSONObject>() {
        }, new SimpleCallback<JSONObject>() {
            @Override
            public void onResponseSuccessful(JSONObject response) {
                // data is read before errorCode is judged. A missing data object counts as not
                // registered, so the voice code is still sent.
                JSONObject data = response.getJSONObject("data");
                if (response.getIntValue("errorCode") != 0) {
                    mGetCodeView.setEnabled(true);
                    toastErrorMessage();
                } else if (data != null && data.getBooleanValue("registered")) {
                    // Enabled again so the user can correct the mobile, or leave to sign in.
                    mGetCodeView.setEnabled(true);
                    new ToastBuilder("该手机号已注册，请直接登录").show();
                } else {
                    LoginActivity.fetchVoiceCode(mGetCodeView, mobile);
                }
            }

            @Override
            public void onServerError() {
                // Enabled again so the user can retry after a server failure.
                mGetCodeView.setEnabled(true);
                super.onServerError();
            }
        }).addParameter("mobile", mobile).noUserInfo().enqueue();
    }

    private void register(final String mobile, String code, String password) {
        // Blocks input for the whole request. Each callback below dismisses the dialog before
        // doing anything else.
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest(Url.PASSPORT_APPREGISTER, new TypeReference<HttpResult<User>>() {
        }, new SimpleCallback<HttpResult<User>>() {
            @Override
            public void onResponseSuccessful(HttpResult<User> result) {
                mBlockedDialogFragment.dismissAllowingStateLoss();
                if (result.getErrorCode() != 0) {
                    // On any error the fields keep their text, so the user can submit again
                    // without retyping.
                    toastErrorMessage();
                } else if (result.getData() == null) {
                    new ToastBuilder(R.string.loading_error).show();
                } else {
                    // The new account is signed in right away, and the mobile is stored as the
                    // last login name that LoginActivity fills in.
                    LoginActivity.saveLogin(RegisterActivity.this, result.getData(), mobile);
                    Intent intent = new Intent(RegisterActivity.this, SetLockPatternActivity.class);
                    // Both extras are set to true for the lock-pattern screen. Finishing removes
                    // this form from the back stack, so Back does not return to it.
                    intent.putExtra("first_time", true);
                    intent.putExtra("just_register", true);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onServerError() {
                mBlockedDialogFragment.dismissAllowingStateLoss();
                super.onServerError();
            }
        }).addParameter("mobile", mobile).addParameter("smscode", code)
                .addParameter("password", password).noUserInfo().enqueue();
    }
}
