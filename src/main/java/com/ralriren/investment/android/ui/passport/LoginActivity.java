/*
 * onCreate wires the fields and buttons, and fills the account field with the last login name that
 * saveLogin stored. onClick routes every tap. login reads the fields for the current mode, blocks
 * the screen with mBlockedDialogFragment and sends one request; both of its callbacks dismiss the
 * dialog. isMobile, saveLogin, fetchVoiceCode and countDown are static and keep no activity state,
 * so RegisterActivity calls them too. fetchVoiceCode hands the wait time to countDown, which
 * reschedules itself on the code button once a second.
 */
package com.ralriren.investment.android.ui.passport;

import android.content.Context;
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
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

/**
 * Signs in through the passport appLogin, either with account and login password or with the
 * mobile and a voice code (appSendValidatorVoiceCode). On success the user is stored, RESULT_OK
 * is set and the screen finishes. Unless "just_finish" is set, the main screen is brought back
 * first when "back_to_main" asks for it or nothing lies below this screen (shortcut, widget).
 */
public class LoginActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private ClearableEditText mAccountView;
    private ClearableEditText mPasswordView;
    private EditText mCodeView;
    private TextView mGetCodeView;
    private TextView mSwitchModeView;
    private View mPasswordLayout;
    private View mCodeLayout;
    /** True while signing in with a voice code instead of the password. */
    private boolean mCodeMode;
    /**
     * Read from the "just_finish" extra. When true it overrides mBackToMain, so the main screen is
     * never started after sign-in.
     */
    private boolean mJustFinish;
    /**
     * Read from the "back_to_main" extra. When true, the main screen is started after sign-in even
     * if another screen lies below this one.
     */
    private boolean mBackToMain;
    /**
     * Created once with the activity and reused for every sign-in attempt. It is shown under the
     * tag "block_dialog", so input stays blocked until the reply arrives.
     */
    private final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    public LoginActivity() {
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
        setContentView(R.layout.activity_login);
        SecureFlagHelper.addSecureFlag(this);
        Intent intent = getIntent();
        mJustFinish = intent.getBooleanExtra("just_finish", false);
        mBackToMain = intent.getBooleanExtra("back_to_main", false);

        mAccountView = (ClearableEditText) findViewById(R.id.account);
        mPasswordView = (ClearableEditText) findViewById(R.id.password);
        mCodeView = (EditText) findViewById(R.id.identify_code);
        mGetCodeView = (TextView) findViewById(R.id.get_identify_code);
        mSwitchModeView = (TextView) findViewById(R.id.switch_login_mode);
        mPasswordLayout = findViewById(R.id.password_layout);
        mCodeLayout = findViewById(R.id.code_layout);
        // Fills the account from what saveLogin stored last, or leaves the field empty when
        // nothing was stored.
        mAccountView.setText(SpHelper.getDefaultSharedPreferences()
                .getString(SpHelper.SP_COLUMN_LAST_LOGIN_NAME, ""));

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        mGetCodeView.setOnClickListener(this);
        mSwitchModeView.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("登录");
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clears every item, so this screen shows no options menu.
        menu.clear();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.get_identify_code:
                // The voice code goes to the account field's text, so in code mode that field must
                // hold the mobile. isMobile turns away anything that is not eleven digits starting
                // with 1.
                String mobile = mAccountView.getText().toString().trim();
                if (isMobile(mobile)) {
                    fetchVoiceCode(mGetCodeView, mobile);
                } else {
                    new ToastBuilder(R.string.input_right_phone_number).show();
                }
                break;
            case R.id.switch_login_mode:
                // Flips between the two forms. The switch's label always names the mode a tap
                // would switch to, and both fields keep their text across flips.
                mCodeMode = !mCodeMode;
                mPasswordLayout.setVisibility(mCodeMode ? View.GONE : View.VISIBLE);
                mCodeLayout.setVisibility(mCodeMode ? View.VISIBLE : View.GONE);
                mSwitchModeView.setText(mCodeMode ? "使用密码登录" : "使用验证码登录");
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forget_password:
                AppHelper.startWebView(this, "找回密码", Url.FIND_PASSWORD);
                break;
            default:
                break;
        }
    }

    private void login() {
        // The account and the code are trimmed, but the password is sent exactly as typed, so
        // leading or trailing spaces count as part of it.
        final String account = mAccountView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        String code = mCodeView.getText().toString().trim();
        // Only emptiness is checked here, in either mode, so the message names what the current
        // mode expects.
        if (TextUtils.isEmpty(account)) {
            new ToastBuilder(mCodeMode ? "请输入手机号" : "请输入手机号或用户名").show();
            return;
        }
        // The mode decides which secret must be non-empty. The other field is ignored even when it
        // is filled.
        if (mCodeMode ? TextUtils.isEmpty(code) : TextUtils.isEmpty(password)) {
            new ToastBuilder(mCodeMode ? getString(R.string.please_input_identify_code) : "请输入登录密码").show();
            return;
        }
        mBlockedDialogFragment.updateMessage("正在登录…");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.show(ft, "block_dialog");
        // Both modes use the same endpoint and change only the parameter names: mobile and smscode
        // in code mode, username and password otherwise.
        RequestHelper.getRequest(Url.PASSPORT_APPLOGIN, new TypeReference<HttpResult<User>>() {
        }, new SimpleCallback<HttpResult<User>>() {
            @Override
            public void onResponseSuccessful(HttpResult<User> result) {
                // The dialog is dismissed before the result is judged, so the screen is usable
                // again after any error.
                mBlockedDialogFragment.dismissAllowingStateLoss();
                if (result.getErrorCode() != 0) {
                    toastErrorMessage();
                } else if (result.getData() == null) {
                    new ToastBuilder(R.string.loading_error).show();
                } else {
                    saveLogin(LoginActivity.this, result.getData(), account);
                    // Set before finish, so a caller that started this screen for a result
                    // receives RESULT_OK.
                    setResult(RESULT_OK);
                    // Example: with just_finish false and back_to_main false, opened from a
                    // shortcut so that isTaskRoot is true, the main screen is started. With
                    // just_finish true, nothing is started whatever the other two say.
                    if (!mJustFinish && (mBackToMain || isTaskRoot())) {
                        startActivity(AppHelper.makeMainIntent(LoginActivity.this));
                    }
                    finish();
                }
            }

            @Override
            public void onServerError() {
                // Dismisses the blocking dialog before the shared handling in SimpleCallback runs.
                mBlockedDialogFragment.dismissAllowingStateLoss();
                super.onServerError();
            }
        }).addParameter(mCodeMode ? "mobile" : "username", account)
                .addParameter(mCodeMode ? "smscode" : "password", mCodeMode ? code : password)
                .noUserInfo().enqueue();
    }

    /**
     * Stores the signed-in user (also after registering) and refreshes what depends on it, as
     * SydApp does at start for a stored user.
     */
    static void saveLogin(Context context, User user, String loginName) {
        // The user is saved first. The login name is stored separately so that onCreate can fill
        // it in next time; RegisterActivity passes the mobile here.
        user.save(context);
        SpHelper.getDefaultSharedPreferences().edit()
                .putString(SpHelper.SP_COLUMN_LAST_LOGIN_NAME, loginName).apply();
        // The push alias is the user id with a T_ prefix, so id 42 gives T_42.
        BusinessHelper.bindJpush(context, "T_" + user.getId(), true);
        BusinessHelper.refreshSafeCenter();
        BusinessHelper.fetchProtocolAuthenticationStatus();
        BusinessHelper.fetchHxbProtocolAuthenticationStatus();
        BusinessHelper.triggerAfterRealNameAuthStatusChanged();
    }

    static boolean isMobile(String mobile) {
        // matches requires the whole string to fit. "10000000000" passes, while ten digits, twelve
        // digits or a leading 2 fail. Callers pass trimmed field text, never null.
        return mobile.matches("1\\d{10}");
    }

    /**
     * Asks the passport to call the mobile with a code, then counts down on codeView until
     * another may be asked for.
     */
    static void fetchVoiceCode(final TextView codeView, String mobile) {
        // Disabled before the request so that repeated taps cannot send a second call. Each error
        // path below enables it again.
        codeView.setEnabled(false);
        RequestHelper.getRequest(Url.PASSPORT_APPSENDVALIDATORVOICECODE, new TypeReference<JSONObject>() {
        }, new SimpleCallback<JSONObject>() {
            @Override
            public void onResponseSuccessful(JSONObject response) {
                if (response.getIntValue("errorCode") == 0) {
                    JSONObject data = response.getJSONObject("data");
                    new ToastBuilder("验证码将以电话语音形式通知您，请注意接听").show();
                    // The wait comes from data.needWaitTime when that key is present, and is
                    // otherwise 60 seconds. A needWaitTime of 0 enables the button again at once.
                    countDown(codeView, data != null && data.containsKey("needWaitTime")
                            ? data.getIntValue("needWaitTime") : 60);
                } else {
                    codeView.setEnabled(true);
                    toastErrorMessage();
                }
            }

            @Override
            public void onServerError() {
                codeView.setEnabled(true);
                super.onServerError();
            }
        }).addParameter("mobile", mobile).noUserInfo().enqueue();
    }

    private static void countDown(final TextView codeView, final int seconds) {
        // Ends the countdown: the button shows that a code can be fetched again and is enabled.
        if (seconds <= 0) {
            codeView.setText(R.string.fetch_again);
            codeView.setEnabled(true);
            return;
        }
        codeView.setEnabled(false);
        // Each tick posts the next one on the view's handler, so the recursion never deepens the
        // call stack. Example: countDown(v, 3) shows 3, then 2 and 1 one second apart, and a
        // second after 1 it reaches the branch above.
        codeView.setText(codeView.getContext().getString(R.string.fetch_again_in_seconds, seconds));
        codeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown(codeView, seconds - 1);
            }
        }, 1000);
    }
}
