/*
 * Lets JavaScript in a WebView drive native screens of the host activity it was built with. Most
 * methods take one JSON string, parse it with fastjson and copy chosen fields into Intent extras
 * before starting an activity. Others finish the host, switch accelerometer listening, store a
 * risk status, copy text, or show dialogs and toasts. The sensor and share-menu calls first check
 * whether the host is a WebViewActivity; if it is not, the sensor calls look up the fragment
 * tagged "web_view_fragment". Dialog and menu work is posted with runOnUiThread because
 * JavascriptInterface methods are called on a WebView background thread, not the UI thread.
 */
package com.ralriren.investment.android.ui.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.entity.app.VersionEntity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.ui.CalculatorActivity;
import com.ralriren.investment.android.ui.FromWebActivity;
import com.ralriren.investment.android.ui.common.DownloadDialogActivity;
import com.ralriren.investment.android.ui.common.PhotoViewActivity;
import com.ralriren.investment.android.ui.invest.SnatchActivity;
import com.ralriren.investment.android.ui.invest.SnatchCurrentActivity;
import com.ralriren.investment.android.ui.investment.XjgTransferActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;

public class JsCommunication {

    /**
     * Tag for the Log.e message in showShareMenu.
     */
    private static final String TAG = JsCommunication.class.getSimpleName();

    /**
     * Host activity that every bridge call acts on, set once in the constructor; protected so
     * subclasses can reach it.
     */
    protected BaseAppCompatActivity mActivity;

    public JsCommunication(BaseAppCompatActivity activity) {
        mActivity = activity;
        // When PatchVerifier.PREVENT_VERIFY is true, this references Hack.class and discards any
        // Throwable. The anonymous classes below repeat the same block in their initializers.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Closes the host activity. gotoFromWebActivity also calls this when the page passes isClose.
     */
    @JavascriptInterface
    public void finish() {
        logCall("finish", "N/A");
        mActivity.finish();
    }

    /**
     * 打开的链接带返回按钮
     *
     * @param data
     */
    @JavascriptInterface
    public void gotoFromWebActivity(String data) {
        // Null or empty data does nothing. For {"url":"u","isClose":true}, FromWebActivity is
        // started with data Uri "u" and then this host finishes. The start comes first, so it is
        // issued while the host is still alive.
        logCall("gotoFromWebActivity", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String url = param.getString("url");
            boolean isClose = false;
            // An absent isClose key leaves the page open.
            if (param.containsKey("isClose")) {
                isClose = param.getBooleanValue("isClose");
            }
            Intent intent = new Intent(mActivity, FromWebActivity.class);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
            if(isClose) {
                finish();
            }
        }
    }

    /**
     * 电话所有人工客服
     */
    @JavascriptInterface
    public void callCustomerService() {
        logCall("callCustomerService", "N/A");
        AppHelper.call(mActivity);
    }

    /**
     * Returns the sensor support answer synchronously to the calling script.
     */
    @JavascriptInterface
    public boolean isSupportAccelerometerSensor() {
        logCall("isSupportAccelerometerSensor", "N/A");
        return AppHelper.isSupportAccelerometerSensor(mActivity);
    }

    /**
     * A WebViewActivity host hands this to its own fragment. Any other host is searched for the
     * tagged fragment, which is cast to WebViewFragment. The method returns false when no fragment
     * is found, so the script can tell that listening did not start.
     */
    @JavascriptInterface
    public boolean registerAccelerometerSensor() {
        logCall("registerAccelerometerSensor", "N/A");
        if (mActivity instanceof WebViewActivity) {
            WebViewActivity activity = (WebViewActivity) mActivity;
            return activity.registerAccelerometerSensor();
        } else {
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("web_view_fragment");
            if (fragment != null) {
                WebViewFragment webViewFragment = (WebViewFragment) fragment;
                return webViewFragment.registerAccelerometerSensor();
            }
        }
        return false;
    }

    /**
     * Mirrors registerAccelerometerSensor. When no fragment is found, nothing happens and the
     * script is not told.
     */
    @JavascriptInterface
    public void unregisterAccelerometerSensor() {
        logCall("unregisterAccelerometerSensor", "N/A");
        if (mActivity instanceof WebViewActivity) {
            WebViewActivity activity = (WebViewActivity) mActivity;
            activity.unregisterAccelerometerSensor();
        } else {
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("web_view_fragment");
            if (fragment != null) {
                WebViewFragment webViewFragment = (WebViewFragment) fragment;
                webViewFragment.unregisterAccelerometerSensor();
            }
        }
    }

    /**
     * Lets a page tell native code that it changed the user's funds; BusinessHelper does the
     * follow-up.
     */
    @JavascriptInterface
    public void onMoneyChange() {
        logCall("onMoneyChange", "N/A");
        BusinessHelper.triggerAfterMoneyChanged();
    }

    @JavascriptInterface
    public void tipsAlert(String data) {
        // Missing title or content keys reach IntroduceTipHelper as null.
        logCall("tipsAlert", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String title = param.getString("title");
            String content = param.getString("content");
            IntroduceTipHelper.showInfo(mActivity, title, content);
        }
    }

    @JavascriptInterface
    public void currentTransOut(String data) {
        // A missing transId is read as 0 by getIntValue and is still sent to XjgTransferActivity.
        logCall("currentTransOut", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            int transId = param.getIntValue("transId");
            Intent intent = new Intent(mActivity, XjgTransferActivity.class);
            intent.putExtra("transId", transId);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void webview(String data) {
        // Page keys are renamed for WebViewActivity: webViewUrl becomes "url" and refresh becomes
        // "need_to_refresh". WebViewActivity reads that flag in onCreate and reloads in onRestart
        // when it is set.
        logCall("webview", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String title = param.getString("title");
            String url = param.getString("webViewUrl");
            boolean needToRefresh = param.getBooleanValue("refresh");
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("need_to_refresh", needToRefresh);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 复制到粘贴板
     *
     * @param data
     */
    @JavascriptInterface
    public void setClipBoard(String data) {
        // Only the "content" field is copied, under a fixed clip label.
        logCall("setClipBoard", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String content = param.getString("content");
            AppHelper.copyToClipboard(mActivity, "来自内部网页", content);
        }
    }

    @JavascriptInterface
    public void log(String data) {
    }

    private static void logCall(String functionName, String data) {
    }

    /**
     * 显示升级对话框(弹窗)
     *
     * @param data
     */
    @JavascriptInterface
    public void showUpdateDialog(String data) {
        // The payload becomes a VersionEntity whose version is compared with the installed version
        // name.
        logCall("showUpdateDialog", data);
        if (!TextUtils.isEmpty(data)) {
            VersionEntity ve = JSON.parseObject(data, VersionEntity.class);
            // On a newer version, force is cleared and newVersion set before the entity goes to
            // DownloadDialogActivity, so a page-triggered prompt is never a forced update.
            // Otherwise a toast shows the installed version.
            if (AppHelper.hasNewVersion(GeneralInfoHelper.getVersionName(), ve.getVersion())) {
                ve.setForce(false);
                ve.setNewVersion(true);
                Intent intent = new Intent(mActivity, DownloadDialogActivity.class);
                intent.putExtra("param_dialog_config", ve);
                // NEW_TASK is set on this launch only; the other launches in this class start in
                // the host's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } else {
                new ToastBuilder("您的应用版本为" + GeneralInfoHelper.getVersionName() + "，无需更新").setDuration(1).show();
            }
        }
    }

    /**
     * 显示分享菜单(菜单)
     *
     * @param data
     */
    @JavascriptInterface
    public void showShareMenu(String data) {

        // Only a WebViewActivity host has the toolbar share item. Any other host just logs an
        // error and ignores the call. Null or empty data also does nothing.
        logCall("showShareMenu", data);
        if (mActivity instanceof WebViewActivity) {
            final WebViewActivity webViewActivity = (WebViewActivity) mActivity;
            if (!TextUtils.isEmpty(data)) {
                JSONObject param = JSON.parseObject(data);
                boolean show = param.getBooleanValue("show");                                       //是否显示按钮
                String shareString = param.getString("share");                                      //分享对象
                // The "share" field is itself a JSON string, so it is parsed a second time into a
                // Share.
                Share share = JSON.parseObject(shareString, Share.class);

                // Both values are stored before the menu refresh is posted, so prepareOptionsMenu
                // sees the new visibility flag.
                webViewActivity.setShare(share);
                webViewActivity.setShowShareMenu(show);
                webViewActivity.runOnUiThread(new Runnable() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }

                    @Override
                    public void run() {
                        // Menu views may only be changed on the UI thread, so the refresh runs in
                        // this posted Runnable.
                        webViewActivity.prepareOptionsMenu(webViewActivity.getToolbar().getMenu());
                    }
                });
            }
        } else {
            Log.e(TAG, "this is not a webview activity, it's normal activity with a webview fragment!");
        }
    }

    @JavascriptInterface
    public void refreshRiskEstimateStatus(String data) {
        // The status is stored only when the "status" key is present; otherwise an error toast is
        // shown and nothing is saved.
        logCall("refreshRiskEstimateStatus", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            if (param.containsKey("status")) {
                int status = param.getIntValue("status");
                SpHelper.setRiskStatus(status);
            } else {
                new ToastBuilder("回调参数错误").show();
            }
        }
    }

    @JavascriptInterface
    public void riskEstimate(String data) {
        logCall("riskEstimate", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            // These values are final so the posted Runnable and the click listener can capture
            // them.
            final String title = param.getString("title");
            final String content = param.getString("content");
            final String bidType = param.getString("bidType");
            int level = param.getIntValue("level");
            String positiveStr = "重新评估";
            // Only level 0 gets "立即评估"; any other level, such as 2, gets "重新评估".
            if (level == 0) {
                positiveStr = "立即评估";
            }
            final String positiveText = positiveStr;
            // The dialog must be built on the UI thread, so it is posted from the bridge thread.
            mActivity.runOnUiThread(new Runnable() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {
                        }
                    }
                }

                @Override
                public void run() {
            new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        {
                            if (PatchVerifier.PREVENT_VERIFY) {
                                try {
                                    System.out.println(Hack.class);
                                } catch (Throwable e) {
                                }
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The assessment page is opened in WebViewActivity with only a url
                            // extra, so that activity gets a null title.
                            Intent riskAssessmentIntent = new Intent(mActivity, WebViewActivity.class);
                            riskAssessmentIntent.putExtra("url", "https://events.lending.example/static/risk/index.html");
                            mActivity.startActivity(riskAssessmentIntent);
                        }
                    })
                    .setNegativeButton(BusinessHelper.isJjs(bidType) || BusinessHelper.isJjsZrb(bidType) ? "暂不认购" : "暂不投标", null)
                    .show();
                }
            });
        }
    }

    /**
     * 启动第三方客户端
     *
     * @param data
     */
    @JavascriptInterface
    public void openApp(String data) {
        // Two cases end in a toast without launching anything: an empty packageName, and this
        // app's own package name.
        logCall("openApp", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String packageName = param.getString("packageName");
            if (TextUtils.isEmpty(packageName)) {
                new ToastBuilder("未指定要打开的应用").show();
            } else if (TextUtils.equals(packageName, GeneralInfoHelper.getPackageName())) {
                new ToastBuilder("api调用错误").show();
            } else {
                String errorHint = param.getString("errorHint");
                String url = param.getString("url");
                boolean download = param.getBooleanValue("download");
                // The IntentEntity gets the package name, null as its second argument and
                // errorHint; url and the download flag are set after. AppHelper.startActivity
                // decides how to open the app.
                IntentEntity entity = new IntentEntity(packageName, null, errorHint);
                entity.setUrl(url);
                entity.setDownload(download);
                AppHelper.startActivity(mActivity, entity);
            }
        }
    }

    /**
     * 查看图片
     *
     * @param data
     */
    @JavascriptInterface
    public void imageBrowser(String data) {
        // Only null is rejected here, not an empty string. When the images array has several
        // entries, only the first is shown.
        logCall("imageBrowser", data);
        if (data != null) {
            JSONArray paras = JSON.parseObject(data).getJSONArray("images");
            if (!paras.isEmpty()) {
                JSONObject imageParas = paras.getJSONObject(0);
                String url = imageParas.getString("url");
                String title = imageParas.getString("title");
                String guaranteeName = imageParas.getString("guaranteename");
                String guaranteeDetail = imageParas.getString("guaranteedetail");
                Intent intent = new Intent(mActivity, PhotoViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                // The guaranteename and guaranteedetail keys are renamed to contentTitle and
                // contentDetail for PhotoViewActivity.
                intent.putExtra("contentTitle", guaranteeName);
                intent.putExtra("contentDetail", guaranteeDetail);
                mActivity.startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void doBid(String data) {
        // Signed-in users go to SnatchActivity with bidId parsed to a long. Otherwise
        // LoginActivity is started for result with request code 1 and just_finish set, and this
        // method does not start the bid afterwards.
        logCall("doBid", data);
        if (data != null) {
            JSONObject param = JSON.parseObject(data);
            String bidId = param.getString("bidId");
            String bidType = param.getString("bidType");
            int accountType = param.getIntValue("accountType");
            if (User.isLogin()) {
                Intent intent = new Intent(mActivity, SnatchActivity.class);
                intent.putExtra("bid", Long.parseLong(bidId));
                intent.putExtra("bidType", bidType);
                intent.putExtra("accountType", accountType);
                // getLong returns null for a missing key. The extra is added only when a ticket id
                // is present, so a missing ticket never reaches the long unboxing.
                if (param.getLong("interestTicketId") != null) {
                    long interestTicketId = param.getLong("interestTicketId");
                    intent.putExtra("interestTicketId", interestTicketId);
                }
                mActivity.startActivity(intent);
                // Slides the bid screen in from the bottom; doCurrent uses the same animation
                // pair.
                mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
            } else {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("just_finish", true);
                mActivity.startActivityForResult(intent, 1);
            }
        }
    }

    @JavascriptInterface
    public void doCurrent(String data) {
        // Works like doBid for current products. The three fields are passed as strings, and
        // signed-out users are sent to LoginActivity in the same way.
        logCall("doCurrent", data);
        if (data != null) {
            JSONObject param = JSON.parseObject(data);
            String productType = param.getString("productType");
            String subIndex = param.getString("subIndex");
            String title = param.getString("title");

            if (User.isLogin()) {
                Intent intent = new Intent(mActivity, SnatchCurrentActivity.class);
                intent.putExtra("productType", productType);
                intent.putExtra("subIndex", subIndex);
                intent.putExtra("title", title);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
            } else {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("just_finish", true);
                mActivity.startActivityForResult(intent, 1);
            }
        }
    }

    @JavascriptInterface
    public void calculate(String data) {
        // No sign-in is needed here. bidId is passed as a String under "bid", while doBid puts a
        // long under the same key.
        logCall("calculate", data);
        if (data != null) {
            JSONObject param = JSON.parseObject(data);
            String bidId = param.getString("bidId");
            String productType = param.getString("productType");
            int accountType = param.getIntValue("accountType");
            String bidAmount = param.getString("bidAmount");
            Intent intent = new Intent(mActivity, CalculatorActivity.class);
            intent.putExtra("bid", bidId);
            intent.putExtra("productType", productType);
            intent.putExtra("accountType", accountType);
            intent.putExtra("amount", bidAmount);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void showShareDialog(String data) {
        logCall("showShareDialog", data);
        if (data != null) {
            // The whole payload is the Share object. It is stored on the host before UiHelper
            // shows the dialog.
            Share share = JSON.parseObject(data, Share.class);
            mActivity.setShare(share);
            UiHelper.showShareDialog(mActivity);
        }
    }

    @JavascriptInterface
    public void gotoMyMoney() {
        logCall("gotoMyMoney", "N/A");

        // finish only schedules the host's end, so starting MyMoneyActivity from it right after
        // still works. The web screen is gone once the user returns.
        mActivity.finish();
        Intent intent = new Intent(mActivity, MyMoneyActivity.class);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void gotoMoneyDetail() {
        logCall("gotoMoneyDetail", "N/A");

        // Same pattern as gotoMyMoney; tabCode "detail" is passed to MoneyDetailActivity.
        mActivity.finish();
        Intent intent = new Intent(mActivity, MoneyDetailActivity.class);
        intent.putExtra("tabCode", "detail");
        mActivity.startActivity(intent);
    }
}
