/*
 * Routes an incoming URI to an app screen chosen by its path and forwards its query parameters.
 * Three query keys steer the routing itself: needLogin, version and appTabId. Every other key is
 * copied into a map sent as the "url_param" extra. A version check can send the user to
 * SettingsActivity instead, and a login requirement with no stored login sends them to
 * LoginActivity. The activity finishes in every case, and it starts nothing when the path is
 * unknown.
 */
package com.ralriren.investment.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.User;

import java.util.HashMap;
import java.util.Set;

public class FromWebActivity extends Activity {

    private static final String TAG = FromWebActivity.class.getSimpleName();

    private boolean needLogin = false;
    private int tabId = 0;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String path = uri.getPath();
        uri.getHost();

        Intent forwardIntent = new Intent();
        if("/index".equals(path)) {
            forwardIntent.setClassName(this, MainActivity.class.getName());
            // CLEAR_TOP closes any screens stacked above an existing MainActivity so the home
            // screen comes to the front.
            forwardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if("/account".equals(path)) {
            forwardIntent.setClassName(this, MyAccountActivity.class.getName());
        } else if("/login".equals(path)) {
            forwardIntent.setClassName(this, LoginActivity.class.getName());
        } else if("/regist".equals(path)) {
            forwardIntent.setClassName(this, RegisterActivity.class.getName());
        } else if("/investDetailList".equals(path)) {
            forwardIntent.setClassName(this, MyInvestmentActivity.class.getName());
        } else if("/coupon".equals(path)) {
            forwardIntent.setClassName(this, MyRedEnvelopeActivity.class.getName());
        } else if("/investDetailItem".equals(path)) {
            forwardIntent.setClassName(this, InvestmentDetailActivity.class.getName());
        } else if("/overView".equals(path)) {
            forwardIntent.setClassName(this, MyMoneyActivity.class.getName());
        } else if("/investDetailRepayPlan".equals(path)) {
            forwardIntent.setClassName(this, RepayDetailsActivity.class.getName());
        } else if("/safeCenter".equals(path)){
            forwardIntent.setClassName(this, SecurityCenterActivity.class.getName());
        } else if("/yuexinbao".equals(path)) {
            forwardIntent.setClassName(this, MyAccountActivity.class.getName());
        } else {
            // Any path not listed ends here without opening a screen.
            finish();
            return;
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        Set<String> set = uri.getQueryParameterNames();
        for (String key : set) {
            // For a key repeated in the query, getQueryParameter gives its first value only.
            String param = uri.getQueryParameter(key);
            if("needLogin".equals(key)) {
                try {
                    // parseBoolean gives true only for "true" in any letter case; any other text,
                    // such as "1", leaves needLogin false.
                    needLogin = Boolean.parseBoolean(param);
                } catch (Exception e) {
                    Log.d(TAG, "wrong needLogin status: " + param);
                }

            } else if("version".equals(key)) {
                version = param;
            } else if("appTabId".equals(key)) {
                try {
                    tabId = Integer.parseInt(param);
                    // The tab extra is added only when the value parses as an int; otherwise the
                    // target gets no "tabId" at all.
                    forwardIntent.putExtra("tabId", tabId);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "wrong tab id: " + param);
                }

            } else {
                paramMap.put(key, uri.getQueryParameter(key));
            }
        }

        // A missing or empty version is compared as "1".
        boolean needNewVersion = AppHelper.hasNewVersion(SydApp.sVersionName,
                TextUtils.isEmpty(version) ? "1" : version);
        if(needNewVersion) {
            // The update prompt replaces the routed screen, and the query parameters are not
            // forwarded.
            forwardIntent.setClassName(this, SettingsActivity.class.getName());
            Toast.makeText(this, getString(R.string.msg_push_upgrade_reminder_msg, SydApp.sApplicationLabel), Toast.LENGTH_LONG).show();
        } else {
            User user = User.getInstance(this);
            if(needLogin) {
                // Example: "/account?needLogin=true&orderId=5" opens MyAccountActivity with
                // url_param {orderId=5} when a login method is stored, and otherwise opens
                // LoginActivity with no parameters.
                if (user.getWayToLogin() != null) { // need login and has login
                    forwardIntent.putExtra("url_param", paramMap);
                } else { //need login and not login

                    forwardIntent.setClassName(this, LoginActivity.class.getName());
                }
            } else { // not need login
                forwardIntent.putExtra("url_param", paramMap);
            }
        }

        startActivity(forwardIntent);
        finish();
    }
}
