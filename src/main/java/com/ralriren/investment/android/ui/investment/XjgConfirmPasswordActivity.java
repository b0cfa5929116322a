/*
 * A dialog-style activity that asks for the trade password and shows the operation type and amount
 * passed in the intent extras "type" and "amount". Confirm returns the trimmed password to the
 * caller under the extra "password" with RESULT_OK. Cancel finishes without setting a result, so
 * the caller gets Android's default RESULT_CANCELED.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hack.Hack;
import com.huli.keyboard.KeyBoardDialogActivity;
import com.huli.keyboard.OnKeyboardFocusChangeListener;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;

/**
 * 确认交易密码的对话框
 */

public class XjgConfirmPasswordActivity extends KeyBoardDialogActivity implements View.OnClickListener {


    private ClearableEditText mPasswordEt;

    public XjgConfirmPasswordActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecureFlagHelper.addSecureFlag(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_xjg_confirm_password_dialog;
    }

    @Override
    public void init() {
        String type = getIntent().getStringExtra("type");
        String amount = getIntent().getStringExtra("amount");
        ((TextView) findViewById(R.id.type_tv)).setText(type);
        ((TextView) findViewById(R.id.amount_tv)).setText("¥" + amount);
        mPasswordEt = (ClearableEditText) findViewById(R.id.password);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        // The password input is bound to the keyboard utility from KeyBoardDialogActivity, so
        // focus brings up that keyboard.
        mPasswordEt.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getSpecialListener(
                mKeyboardUtil, mPasswordEt.getInputEditText(), 1, getTargetMoveView()));
        findViewById(R.id.forget_trade_password).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_trade_password:
                BusinessHelper.gotoSetTradePasswordActivity(this);
                break;
            case R.id.confirm:
                // An empty password after trimming keeps the dialog open with a prompt toast.
                String password = mPasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    new ToastBuilder("请输入交易密码").show();
                } else {
                    // Reuses the launching intent, so the returned data also carries the original
                    // type and amount extras.
                    Intent intent = getIntent();
                    intent.putExtra("password", password);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }
}
