/*
 * Dialog that shows a transaction type and amount and asks for the trade password. When confirm is
 * tapped, it hands the entered text to a CallBack. Cancel closes the dialog. The forgot-password
 * link opens the screen for setting a trade password and leaves the dialog open.
 */
package com.ralriren.investment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;

/**
 * 交易密码对话框
 */
public class XjgConfirmPasswordDialog extends Dialog implements View.OnClickListener {
    private ClearableEditText  mPasswordEt;
    private CallBack mCallback;

    public XjgConfirmPasswordDialog(@NonNull Context context, String type, String amount, CallBack
            callBack) {
        super(context, R.style.XjgConfirmDialog);
        setContentView(R.layout.dialog_xjg_confirm_password);

        TextView typeTV = (TextView) findViewById(R.id.type_tv);
        typeTV.setText(type);
        TextView amountTV = (TextView) findViewById(R.id.amount_tv);
        // The amount is shown exactly as given, with only the yuan sign added, so callers must
        // format it themselves.
        amountTV.setText("¥" + amount);
        mPasswordEt = (ClearableEditText) findViewById(R.id.password);
        mCallback = callBack;
        findViewById(R.id.forget_trade_password).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_trade_password:
                BusinessHelper.gotoSetTradePasswordActivity(getContext());
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                if (mCallback != null) {
                    // Leading and trailing spaces are removed, and an empty password is still
                    // passed on. The dialog stays open afterwards, so the callback decides when to
                    // dismiss it.
                    mCallback.onConfirm(mPasswordEt.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    public interface CallBack {
        void onConfirm(String password);
    }
}
