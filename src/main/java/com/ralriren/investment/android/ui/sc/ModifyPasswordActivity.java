/*
 * onClick validates in three steps before changePassword sends anything: a non-empty old password,
 * the new one through PasswordValidator.checkPassword, then an exact match with the confirmation.
 * Input problems are shown as confirm dialogs through UiHelper, not as toasts. changePassword
 * blocks the screen with mBlockedDialogFragment, and each handled reply dismisses it. Success
 * closes the screen, while any error leaves every field as typed for another try.
 */
package com.ralriren.investment.android.ui.sc;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.Url;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.PasswordValidator;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

/**
 * Changes the login password: the current one, the new one (PasswordValidator's rules) typed
 * twice, sent to the passport changePassword. A forgotten password is handled by the web page.
 */
public class ModifyPasswordActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();

    private ClearableEditText mOldPasswordView;
    private ClearableEditText mNewPasswordView;
    private ClearableEditText mConfirmPasswordView;
    /**
     * Reused for every submit, and shown under the tag "block_dialog" while changePassword is in
     * flight.
     */
    private final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    public ModifyPasswordActivity() {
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
        setContentView(R.layout.activity_modify_password);
        SecureFlagHelper.addSecureFlag(this);
        mOldPasswordView = (ClearableEditText) findViewById(R.id.old_password);
        mNewPasswordView = (ClearableEditText) findViewById(R.id.new_password);
        mConfirmPasswordView = (ClearableEditText) findViewById(R.id.confirm_password);
        PasswordValidator.setupValidator(this, findViewById(R.id.password_layout));
        findViewById(R.id.commit).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("修改登录密码");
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
            case R.id.commit:
                // No password is trimmed, so spaces count, and the confirmation must match the new
                // password character for character.
                String oldPassword = mOldPasswordView.getText().toString();
                String newPassword = mNewPasswordView.getText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    // Only emptiness is checked for the old password. Whether it is right is left
                    // to the changePassword reply.
                    UiHelper.showConfirm(this, "请输入原登录密码");
                } else if (PasswordValidator.checkPassword(this, newPassword)) {
                    // checkPassword has already shown why a new password is refused.
                    if (newPassword.equals(mConfirmPasswordView.getText().toString())) {
                        changePassword(oldPassword, newPassword);
                    } else {
                        UiHelper.showConfirm(this, "两次输入的新密码不一致");
                    }
                }
                break;
            case R.id.forget_password:
                AppHelper.startWebView(this, "找回密码", Url.FIND_PASSWORD);
                break;
            default:
                break;
        }
    }

    private void changePassword(String oldPassword, String newPassword) {
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.show(ft, "block_dialog");
        // Unlike the passport calls in LoginActivity and RegisterActivity, this request does not
        // call noUserInfo before enqueue.
        RequestHelper.getRequest(Url.PASSPORT_CHANGEPASSWORD, new TypeReference<JSONObject>() {
        }, new SimpleCallback<JSONObject>() {
            @Override
            public void onResponseSuccessful(JSONObject response) {
                mBlockedDialogFragment.dismissAllowingStateLoss();
                // Success is judged by errorCode 0 alone; data is never read.
                if (response.getIntValue("errorCode") == 0) {
                    new ToastBuilder("登录密码修改成功").show();
                    // finish returns to the previous screen, and the toast stays visible after the
                    // activity closes.
                    finish();
                } else {
                    toastErrorMessage();
                }
            }

            @Override
            public void onServerError() {
                // Dismissed before the shared server-error handling, so the form is usable again.
                mBlockedDialogFragment.dismissAllowingStateLoss();
                super.onServerError();
            }
        }).addParameter("oldPassword", oldPassword).addParameter("newPassword", newPassword).enqueue();
    }
}
