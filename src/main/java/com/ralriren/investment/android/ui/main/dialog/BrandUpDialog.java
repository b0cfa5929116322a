/*
 * Brand-upgrade popup on the main page that asks the user to accept two agreements, each viewable
 * as a web page. Agree stores acceptance through SpHelper.authenticateProtocol, reports it through
 * BusinessHelper.agreeProtocol and dismisses, which lets PopupManager show the next popup. The
 * back key is consumed, so keys give no other way out. It joins the popup queue under the key
 * brand_up.
 */
package com.ralriren.investment.android.ui.main.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.popup.Popup;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.widget.FullScreenDialog;

/**
 * 主页品牌升级弹框
 */
public class BrandUpDialog extends FullScreenDialog implements Popup,
        View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

    public static final String KEY_BRAND_UP = "brand_up";

    public BrandUpDialog(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_activity_brand_up);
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
        // Places the content 62dip from the top rather than centering it.
        setTopLayoutMargin(resources.getDimensionPixelOffset(R.dimen.dimen_62_dip));
        findViewById(R.id.licensing_agreement).setOnClickListener(this);
        findViewById(R.id.register_agreement).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree:
                // Stored and reported before dismiss(), which immediately triggers the next popup
                // in the queue.
                SpHelper.authenticateProtocol();
                BusinessHelper.agreeProtocol("huli");
                dismiss();
                break;
            case R.id.licensing_agreement:
                // 跳转到特别事项授权
                AppHelper.startWebView(activity, "特别事项授权",
                        "https://events.investment.example/static/web/agree/particularly-items.html");
                break;
            case R.id.register_agreement:
                // 跳转到注册服务协议
                AppHelper.startWebView(activity, "示例理财网站注册服务协议",
                        "https://events.investment.example/static/web/agree/regist-service.html");
                break;
        }
    }

    @Override
    public String getKey() {
        return KEY_BRAND_UP;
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
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key on both down and up events; other keys fall through to default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
