/*
 * Bridge object whose @JavascriptInterface methods a WebView page calls to drive the native app
 * through the activity given at construction. Most methods take a JSON string, parse it with
 * fastjson, and turn its fields into native actions: starting screens with intent extras, setting
 * the title, copying to the clipboard, logging, toggling the accelerometer, or flagging pages for
 * refresh. The two static helpers build the reverse path: a JSON payload, and the javascript: URL
 * that hands it to SYDBridge.nativeCallback. Subclasses reuse mActivity to add page-specific
 * calls.
 */
package com.ralriren.investment.android.entity;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.ui.common.DownloadDialogActivity;
import com.ralriren.investment.android.ui.FromWebActivity;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.MyAccountActivity;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.ui.web.WebViewFragment;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.umeng.fb.FeedbackAgent;

public class JsCommunication {
    private final static String TAG = JsCommunication.class.getSimpleName();
    /**
     * The activity the bridge acts on; it is protected so subclasses can start screens from it and
     * finish it.
     */
    protected BaseAppCompatActivity mActivity;

    public JsCommunication(BaseAppCompatActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void finish() {
        mActivity.finish();
    }

    @JavascriptInterface
    public void setActivityTitle(final String title) {
        // Bridge calls come on the WebView's own thread; a screen without an action bar shows its
        // title in its toolbar.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBar bar = mActivity.getSupportActionBar();
                if (bar != null) {
                    bar.setTitle(title);
                } else {
                    mActivity.setTitle(title);
                }
            }
        });
    }

    @JavascriptInterface
    public void gotoFromWebActivity(String data) {
        // Expects {"url":...,"isClose":bool}; empty or null data does nothing.
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String url = param.getString("url");
            // isClose stays false when the key is absent, so the current page remains open.
            boolean isClose = false;
            if (param.containsKey("isClose")) {
                isClose = param.getBooleanValue("isClose");
            }
            Intent intent = new Intent(mActivity, FromWebActivity.class);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
            // finish runs only after startActivity has been issued from this activity, so the new
            // screen is requested before the current one closes.
            if (isClose) {
                finish();
            }
        }
    }

    @JavascriptInterface
    public void onlineCustomerService() {
        FeedbackAgent feedbackAgent = new FeedbackAgent(mActivity);
        feedbackAgent.sync();
        feedbackAgent.startFeedbackActivity();
    }

    @JavascriptInterface
    public void callCustomerService() {
        AppHelper.call(mActivity);
    }

    @JavascriptInterface
    public static String makeJsCallbackJs(String jsParam) {
        // Wraps the escaped text in a single-quoted JS string literal, e.g. a'b becomes
        // javascript:SYDBridge.nativeCallback('a\'b'); a null argument yields an empty literal.
        return "javascript:SYDBridge.nativeCallback('" + escapeJsString(jsParam) + "');";
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    public static String makeJsCallbackParam(String key, Object data) {
        // Produces {"key":key,"data":data}, with data serialised by fastjson; the string is logged
        // only in debug builds.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", key);
        jsonObject.put("data", data);
        if(SydApp.DEBUG) {
            Log.i("JS-PARA", "makeJsCallbackParam " + jsonObject.toJSONString());
        }
        return jsonObject.toJSONString();
    }

    @JavascriptInterface
    public boolean isSupportAccelerometerSensor(){
        return AppHelper.isSupportAccelerometerSensor(mActivity);
    }

    /**
     * Delegates to the host: the activity itself when it is a WebViewActivity, otherwise the
     * fragment tagged web_view_fragment, cast to WebViewFragment. It returns false when neither
     * exists, so the page can tell the sensor was not registered.
     */
    @JavascriptInterface
    public boolean registerAccelerometerSensor(){
        if(mActivity instanceof WebViewActivity){
            return ((WebViewActivity)mActivity).registerAccelerometerSensor();
        } else {
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("web_view_fragment");
            if(fragment != null){
                return ((WebViewFragment)fragment).registerAccelerometerSensor();
            }
        }
        return false;
    }

    /**
     * Uses the same host lookup as registerAccelerometerSensor; with no host it does nothing.
     */
    @JavascriptInterface
    public void unregisterAccelerometerSensor(){
        if(mActivity instanceof WebViewActivity){
            ((WebViewActivity)mActivity).unregisterAccelerometerSensor();
        } else {
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("web_view_fragment");
            if(fragment != null){
                ((WebViewFragment)fragment).unregisterAccelerometerSensor();
            }
        }
    }

    /**
     * 资金变动后，标记我的账户和我的资金页面需要刷新
     */
    @JavascriptInterface
    public void onMoneyChange() {
        PageReferenceManager.setRefreshByClassName(MyAccountActivity.class.getSimpleName(), PageInfo.StateRefresh.NEED_TO_REFRESH);
        PageReferenceManager.setRefreshByClassName(MyMoneyActivity.class.getSimpleName(),PageInfo.StateRefresh.NEED_TO_REFRESH);
    }

    /**
     * Expects {"title":...,"content":...} and shows both through IntroduceTipHelper; missing keys
     * are passed on as null.
     */
    @JavascriptInterface
    public void tipsAlert(String data) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String title = param.getString("title");
            String content = param.getString("content");
            IntroduceTipHelper.showInfo(mActivity, title, content);
        }
    }

    /**
     * Opens a new WebViewActivity from {"title","webViewUrl","refresh"}. The URL is forwarded
     * under the extra key url, and a missing refresh flag reads as false through getBooleanValue.
     */
    @JavascriptInterface
    public void webview(String data) {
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
     * Copies the content field to the clipboard under a fixed label meaning "from an internal web
     * page".
     */
    @JavascriptInterface
    public void setClipBoard(String data) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String content = param.getString("content");
            AppHelper.copyToClipboard(mActivity, "来自内部网页", content);
        }
    }

    /**
     * Active only in debug builds. The level letters v, d, i, w and e pick the matching Log call,
     * and any other or missing level logs as verbose. An empty tag falls back to this class name,
     * and empty content to a placeholder message.
     */
    @JavascriptInterface
    public void log(String data) {
        if (SydApp.DEBUG && !TextUtils.isEmpty(data)) {
            JSONObject param = JSON.parseObject(data);
            String tag = param.getString("tag");
            String level = param.getString("level");
            String content = param.getString("content");
            if (TextUtils.isEmpty(tag)) {
                tag = TAG;
            }
            if (TextUtils.isEmpty(content)) {
                content = "no message!";
            }
            // A null level is mapped to an empty string first, because switching on a null String
            // throws NullPointerException.
            switch (level == null ? "" : level) {
                case "v":
                    Log.v(tag, content);
                    break;
                case "d":
                    Log.d(tag, content);
                    break;
                case "i":
                    Log.i(tag, content);
                    break;
                case "w":
                    Log.w(tag, content);
                    break;
                case "e":
                    Log.e(tag, content);
                    break;
                default:
                    Log.v(tag, content);
                    break;
            }
        }

    }

    /**
     * Parses the payload into a VersionEntity and compares its version with the installed version
     * name.
     */
    @JavascriptInterface
    public void showUpdateDialog(String data) {
        if (!TextUtils.isEmpty(data)) {
            //update={"version": "2.3.0","content": "此次更新，改善了应用的部分性能","force": true,"downloadURL": "http://......."}
            VersionEntity ve = JSON.parseObject(data, VersionEntity.class);
            if (AppHelper.hasNewVersion(SydApp.sVersionName, ve.getVersion())) {
                // Whatever the payload says, a dialog opened from the page is never forced: force
                // is cleared and newVersion is set before the entity is passed on.
                ve.setForce(false);
                ve.setNewVersion(true);
                Intent intent = new Intent(mActivity, DownloadDialogActivity.class);
                intent.putExtra("param_dialog_config", ve);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } else {
                // When the page's version is not newer, only a toast naming the installed version
                // appears.
                new ToastBuilder(mActivity, "您的应用版本为" + SydApp.sVersionName + "，无需更新").setDuration(1).show();
            }
        }
    }

    /**
     * Only a WebViewActivity has a share menu to update; under a host with a web view fragment,
     * the call is logged and ignored.
     */
    @JavascriptInterface
    public void showShareMenu(String data) {
        if (mActivity instanceof WebViewActivity) {
            if (!TextUtils.isEmpty(data)) {
                JSONObject param = JSON.parseObject(data);
                boolean show = param.getBooleanValue("show");
                // share is itself a JSON string inside the payload and is parsed a second time
                // into a Share.
                String shareString = param.getString("share");
                Share share = JSON.parseObject(shareString, Share.class);
                ((WebViewActivity) mActivity).setShare(share);
                ((WebViewActivity) mActivity).setShowShareMenu(show);
                // Rebuilds the options menu so the new share object and visibility flag take
                // effect.
                mActivity.invalidateOptionsMenu();
            }
        } else {
            Log.e(TAG, "this is not a webview activity, it's normal activity with a webview fragment!");
        }
    }

}
