/*
 * Launched with a data URI, this activity picks a target activity from the URI path and copies any
 * tab codes into the target intent's extras. It gathers all other query parameters into a map that
 * goes out as "url_param". If AppHelper.hasNewVersion reports that the requested version is newer,
 * it opens SettingsActivity with an upgrade toast instead. If needLogin is set and no user is
 * logged in, it opens LoginActivity instead. It finishes itself in every case, and an unknown path
 * starts nothing.
 */
package com.ralriren.investment.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.common.SettingsActivity;
import com.ralriren.investment.android.ui.investment.InvestmentDetailActivity;
import com.ralriren.investment.android.ui.investment.MyInvestmentActivity;
import com.ralriren.investment.android.ui.investment.RepayDetailsActivity;
import com.ralriren.investment.android.ui.main.BidHistoryLogsActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.main.TendersInSetActivity;
import com.ralriren.investment.android.ui.message.MessageAnnouncementActivity;
import com.ralriren.investment.android.ui.message.MessageCenterActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.passport.RegisterActivity;
import com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity;
import com.ralriren.investment.android.ui.sc.SecurityCenterActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * 来自Web或Push的消息
 */
public class FromWebActivity extends Activity {

    private static final String TAG = FromWebActivity.class.getSimpleName();
    /**
     * Set only from the "needLogin" and "version" query parameters in onCreate; when absent they
     * stay false and null.
     */
    private boolean needLogin;
    private String version;

    public FromWebActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent receiveIntent = getIntent();
        Uri uri = receiveIntent.getData();
        // The launching intent must carry a data URI; only its path picks the target, and the host
        // is read but never used.
        String path = uri.getPath();
        String host = uri.getHost();

        Intent startIntent = new Intent();
        if ("/index".equals(path)) {
            startIntent.setClassName(this, MainActivity.class.getName());
            // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the task
            // are cleared.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("/account".equals(path)) {
            startIntent.setClassName(this, MainActivity.class.getName());
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Presets the account tab; a "tabCode" query parameter later replaces it, since
            // putExtra overwrites the same key.
            startIntent.putExtra("tab_code", "account");
        } else if ("/login".equals(path)) {
            startIntent.setClassName(this, LoginActivity.class.getName());
        } else if ("/regist".equals(path)) {
            startIntent.setClassName(this, RegisterActivity.class.getName());
        } else if ("/investDetailList".equals(path)) {
            startIntent.setClassName(this, MyInvestmentActivity.class.getName());
        } else if ("/coupon".equals(path)) {
            startIntent.setClassName(this, MyRedEnvelopeActivity.class.getName());
        } else if ("/investDetailItem".equals(path)) {
            startIntent.setClassName(this, InvestmentDetailActivity.class.getName());
        } else if ("/overView".equals(path)) {
            startIntent.setClassName(this, MyMoneyActivity.class.getName());
        } else if ("/investDetailRepayPlan".equals(path)) {
            startIntent.setClassName(this, RepayDetailsActivity.class.getName());
        } else if ("/capitalDetail".equals(path)) {
            startIntent.setClassName(this, MoneyDetailActivity.class.getName());
        } else if ("/safeCenter".equals(path)) {
            startIntent.setClassName(this, SecurityCenterActivity.class.getName());
        } else if ("/messageCenter".equals(path)) {
            startIntent.setClassName(this, MessageCenterActivity.class.getName());
        } else if ("/announcement".equals(path)) {
            startIntent.setClassName(this, MessageAnnouncementActivity.class.getName());
        } else if ("/bidsInSet".equals(path)) {
            startIntent.setClassName(this, TendersInSetActivity.class.getName());
        } else if ("/bidLogs".equals(path)) {
            startIntent.setClassName(this, BidHistoryLogsActivity.class.getName());
        } else {
            // An unrecognised path such as "/foo" closes this activity without starting anything.
            this.finish();
            return;
        }

        // 获取参数
        HashMap<String, String> paramMap = new HashMap<>();
        // Each name appears once in this set; for a repeated name, getQueryParameter returns only
        // its first value.
        Set<String> names = uri.getQueryParameterNames();

        for(String name: names) {
            String value = uri.getQueryParameter(name);
            // These five reserved names are consumed here and never reach paramMap.
            if ("needLogin".equals(name)) {
                // 是否需要登录（true、false）
                needLogin = Boolean.parseBoolean(value);
            } else if ("version".equals(name)) {
                // 大于此版本则提示升级
                version = value;
            } else if ("tabCode".equals(name)) {
                // tab页，可不传
                startIntent.putExtra("tab_code", value);
            } else if ("tabSubCode".equals(name)) {
                // sub tab页，可不传
                startIntent.putExtra("tab_sub_code", value);
            } else if ("tabSubSubCode".equals(name)) {
                // sub sub tab页，可不传
                startIntent.putExtra("tab_sub_sub_code", value);
            } else {
                // For example, "?id=42&needLogin=true&tabCode=x" gives paramMap {id=42}, needLogin
                // true and extra tab_code "x".
                paramMap.put(name, uri.getQueryParameter(name));
            }
        }

        // A missing or empty version is passed as "1"; it is compared against the installed
        // version name.
        boolean needNewVersion = AppHelper.hasNewVersion(GeneralInfoHelper.getVersionName(), TextUtils.isEmpty(version) ? "1" : version);
        if (needNewVersion) {
            // The upgrade branch wins over the login check and does not attach paramMap, although
            // any tab extras already set stay on the intent.
            startIntent.setClassName(this, SettingsActivity.class.getName());
            Toast.makeText(this, getString(R.string.msg_push_upgrade_reminder_msg, GeneralInfoHelper.getApplicationLabel()), Toast.LENGTH_LONG).show();
        } else if (needLogin) {
            if (User.isLogin()) {
                startIntent.putExtra("url_param", paramMap);
            } else {
                // Redirecting to login drops paramMap, so the original query parameters don't
                // reach LoginActivity.
                startIntent.setClassName(this, LoginActivity.class.getName());
            }
        } else {
            startIntent.putExtra("url_param", paramMap);
        }

        startActivity(startIntent);
        // Finishing right after starting the target keeps this screen out of the back stack.
        this.finish();
    }

}
