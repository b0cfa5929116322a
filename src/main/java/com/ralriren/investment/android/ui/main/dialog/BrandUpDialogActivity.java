/*
 * Presents a fixed-size, dialog-style agreement screen with two links and an agree button. The
 * back key and outside touches are disabled, so the agree button is the only path in this code
 * that closes it. The two links open in-app web views. Agree records acceptance through SpHelper,
 * sends a GET request to the server without waiting for its result, and finishes.
 */
package com.ralriren.investment.android.ui.main.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;

/**
 * 用户协议
 */
public class BrandUpDialogActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = BrandUpDialogActivity.class.getSimpleName();

    /**
     * Loads Hack.class only when PatchVerifier.PREVENT_VERIFY is set, swallowing any Throwable.
     */
    public BrandUpDialogActivity() {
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
        setContentView(R.layout.dialog_activity_brand_up);
        // The window size comes from two dimension resources and takes effect only when the
        // modified attributes are written back with setAttributes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Resources resources = getResources();
        params.height = resources.getDimensionPixelOffset(R.dimen.dimen_332_dip);
        params.width = resources.getDimensionPixelOffset(R.dimen.dimen_249_dip);
        getWindow().setAttributes(params);
        // Keeps touches outside the window from finishing the activity before the user agrees.
        setFinishOnTouchOutside(false);
        findViewById(R.id.licensing_agreement).setOnClickListener(this);
        findViewById(R.id.register_agreement).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        /** 禁止返回键 */
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.licensing_agreement:
                AppHelper.startWebView(this, "特别事项授权", "https://events.invest-site.example/static/web/agree/particularly-items.html");
                break;
            case R.id.register_agreement:
                AppHelper.startWebView(this, "示例网站注册服务协议", "https://events.invest-site.example/static/web/agree/regist-service.html");
                break;
            case R.id.agree:
                // Acceptance is stored locally before the request is sent, so it holds even if the
                // request fails; finish does not wait for the response.
                SpHelper.authenticateProtocol();
                updateProtocolAuthenticationStatus();
                finish();
                break;
            default:
                break;
        }
    }

    private void updateProtocolAuthenticationStatus() {
        String jsonDataUrl = "https://app.invest-site.example/app/agreement/agree";
        // The anonymous TypeReference subclass keeps the JSONObject type argument available at
        // runtime for fastjson; its initializer repeats the Hack.class load.
        RequestHelper.getRequest(jsonDataUrl, new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
        }, new SimpleCallback()).enqueue();
    }
}
