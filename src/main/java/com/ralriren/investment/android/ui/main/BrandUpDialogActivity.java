/*
 * A fixed-size dialog activity that makes the user accept two agreements before continuing.
 * Outside touches and the back key do not close it. The two agreement links each open a web page.
 * The agree button is the only way out: it stores acceptance locally, sends a GET request to the
 * server, and closes the dialog.
 */
package com.ralriren.investment.android.ui.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;

public class BrandUpDialogActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = BrandUpDialogActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_brand_up);
        // The window is resized to fixed pixel dimensions after the content view is set, so the
        // dialog does not take its size from the layout.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Resources res = getResources();
        p.height = res.getDimensionPixelOffset(R.dimen.dimen_332_dip);
        p.width = res.getDimensionPixelOffset(R.dimen.dimen_249_dip);
        getWindow().setAttributes(p);
        setFinishOnTouchOutside(false);
        findViewById(R.id.licensing_agreement).setOnClickListener(this);
        findViewById(R.id.register_agreement).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
    }

    /**
     * The empty body swallows the back key, so the agree button is the only way to close the
     * dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.licensing_agreement:
                AppHelper.startWebView(this, "特别事项授权", "https://events.lender.example/static/web/agree/particularly-items.html");
                break;

            case R.id.register_agreement:
                AppHelper.startWebView(this, "示例理财网站注册服务协议","https://events.lender.example/static/web/agree/regist-service.html");
                break;
            case R.id.agree:
                // Acceptance is recorded locally before the request is sent, so it is kept even if
                // the request fails. The request result is not checked before finish.
                SpHelper.authenticateProtocol();
                updateProtocolAuthenticationStatus();
                finish();
                break;
        }
    }

    private void updateProtocolAuthenticationStatus() {
        String jsonDataUrl = "https://app.lender.example/app/agreement/agree";
        // The server is notified without waiting: the request is enqueued with a plain
        // SimpleCallback, so this method returns at once.
        RequestHelper.getRequest(jsonDataUrl, new TypeReference<JSONObject>() {},
                new SimpleCallback<JSONObject>()).enqueue();
    }
}
