/*
 * Full-screen popup that asks the user to accept an agreement and offers no back-key exit, since
 * the back key is consumed. Accepting records the agreement with SpHelper, reports it through
 * BusinessHelper.agreeProtocol, and dismisses the dialog. The dismiss listener then lets
 * PopupManager show the next popup. The dialog joins the popup queue under the key BANK_DEPOSIT.
 */
package com.ralriren.investment.android.ui.main.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.popup.Popup;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.FullScreenDialog;

public class BankDepositDialog extends FullScreenDialog implements Popup,
        DialogInterface.OnDismissListener, View.OnClickListener,
        DialogInterface.OnKeyListener {

    public static final String KEY_BANK_DEPOSIT = "BANK_DEPOSIT";

    public BankDepositDialog(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_activity_bank_deposit);
        initWindow();
        initView();
        setOnKeyListener(this);
        setOnDismissListener(this);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    private void initView() {
        // Centers the content at 400dip. The bottom panel gets a white shape in which only the
        // last two corner arguments carry the 6dip radius.
        centerLayout(resources.getDimensionPixelOffset(R.dimen.dimen_400_dip));
        int radius = resources.getDimensionPixelSize(R.dimen.dimen_6_dip);
        findViewById(R.id.bottom_layout).setBackground(UiHelper.getShapeDrawable(Color.WHITE,
                0, 0, radius, radius));
        findViewById(R.id.agree).setOnClickListener(this);
    }

    @Override
    public String getKey() {
        return KEY_BANK_DEPOSIT;
    }

    @Override
    public void popup() {
        show();
    }

    @Override
    public void onNext() {
        PopupManager.getManager().popupNext(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onNext();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree:
                // Acceptance is stored and reported before dismiss(), because dismissing
                // immediately moves the popup queue on.
                SpHelper.authenticateHxbProtocol();
                BusinessHelper.agreeProtocol("huaxia");
                dismiss();
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true for the back key on both key-down and key-up, consuming it so the dialog
        // stays open; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
