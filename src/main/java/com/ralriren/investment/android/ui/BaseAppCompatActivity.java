/*
 * Base activity that tracks each instance in PageReferenceManager under a hex id from onCreate
 * until onDestroy, and reads an optional "url_param" map and an optional notice dialog from its
 * launching intent. It wires the toolbar menu in onPostCreate and listens for a login-expired
 * broadcast between onStart and onStop. Between onResume and onPause it watches for screenshots,
 * saving each one and opening a result screen. It sends permission requests and results to the
 * shared PermissionProcessor. Subclasses supply getTag, used for logging.
 */
package com.ralriren.investment.android.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.permission.OnPermissionCheckListener;
import com.ralriren.investment.android.component.permission.PermissionProcessor;
import com.ralriren.investment.android.component.permission.PermissionRequest;
import com.ralriren.investment.android.component.screenshot.ResultActivity;
import com.ralriren.investment.android.component.screenshot.ScreenshotHelper;
import com.ralriren.investment.android.component.screenshot.ScreenshotObserver;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.ui.common.DownloadDialogActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.IOUtil;
import com.ralriren.investment.android.utils.MenuHelper;

import java.util.Map;

/**
 * Base class for activities that need to use AppCompat features.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements
        PermissionRequest, ScreenshotObserver.ScreenshotListener {

    /**
     * Broadcast action that makes every started instance of this activity show the shared
     * login-expired dialog.
     */
    public static final String APP_NEED_LOGIN=  "APP_NEED_LOGIN";

    protected Toolbar mToolbar;

    private CommonReceiver mCommonReceiver;
    private IntentFilter mIntentFilter;

    /**
     * Static, so all instances share one dialog: a second broadcast while it is visible does
     * nothing, and dismissing it sets this back to null.
     */
    private static AlertDialog sAlertDialog;
    /**
     * Hex form of this instance's hashCode, used as the key for this page in PageReferenceManager.
     */
    public String mPageId;

    public String getPageId(){
        return mPageId;
    }
    protected abstract String getTag();

    /**
     * mToolbar is only set in onPostCreate, and stays null if the layout has no id_toolbar, so
     * calling this earlier or on such a layout throws a NullPointerException.
     */
    public void setTitle(String title){
        mToolbar.setTitle(title);
    }

    @Override
    public void setTitle(int resId){
        setTitle(getString(resId));
    }

    protected Map<String, String> mUrlParamMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer.toHexString gives unsigned hex digits, so a hashCode of 255 becomes "ff".
        mPageId = Integer.toHexString(hashCode());
        PageReferenceManager.addPage(mPageId,new PageInfo(getClass().getSimpleName(),mPageId));
        PageReferenceManager.logCache();

        Intent intent = getIntent();
        //noinspection unchecked
        mUrlParamMap = (Map<String, String>) intent.getSerializableExtra("url_param");
        boolean show = intent.getBooleanExtra("show_dialog", false);
        // The notice dialog is shown only when "show_dialog" is true; a missing title or message
        // is passed through as null.
        if (show) {
            String title = intent.getStringExtra("title");
            String msg = intent.getStringExtra("msg");

            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.known, null).show();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar is looked up here rather than in onCreate because subclasses call
        // setContentView in their own onCreate, after super.onCreate has returned.
        setupToolbar();
    }

    /**
     * Saved state wins over everything else; otherwise a "bidId" URL parameter overrides the
     * intent's "bid" extra, which defaults to 0. For example, bid=5 and bidId="12" give 12. A
     * non-numeric bidId makes Long.parseLong throw NumberFormatException.
     */
    public static long getBidIdFromParams(Activity activity, Bundle savedInstanceState,
                                             Map<String, String> urlParamMap){
        long bidId;
        if(savedInstanceState == null) {
            bidId = activity.getIntent().getLongExtra("bid", 0);
            if(urlParamMap != null && urlParamMap.get("bidId") != null){
                bidId = Long.parseLong(urlParamMap.get("bidId"));
            }
        }else {
            bidId = savedInstanceState.getLong("bid");
        }
        return bidId;
    }

    /**
     * Uses the same precedence as getBidIdFromParams, but there is no default, so the result is
     * null when no source has a value.
     */
    public static String getBidTypeFromParams(Activity activity, Bundle savedInstanceState,
                                                 Map<String, String> urlParamMap){
        String bidType;
        if(savedInstanceState == null) {
            bidType = activity.getIntent().getStringExtra("bidType");
            if(urlParamMap != null && urlParamMap.get("bidType") != null){
                bidType = urlParamMap.get("bidType");
            }
        }else {
            bidType = savedInstanceState.getString("bidType");
        }
        return bidType;
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        if (mToolbar != null) {
            mToolbar.inflateMenu(R.menu.main_menu);
            // Calls the overridable hook so subclasses can adjust the inflated menu items.
            prepareOptionsMenu(mToolbar.getMenu());
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Routes toolbar item clicks through onOptionsItemSelected, so subclass
                    // overrides handle them just like menu items.
                    return BaseAppCompatActivity.this.onOptionsItemSelected(menuItem);
                }
            });
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuHelper.popStackIfNeeded(BaseAppCompatActivity.this);
                    }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The filter and receiver are created once per instance and reused on every later start.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(APP_NEED_LOGIN);
        }
        if (mCommonReceiver == null) {
            mCommonReceiver = new CommonReceiver();
        }
        // Registration lasts only while the activity is started; onStop unregisters this same
        // receiver object.
        registerReceiver(mCommonReceiver, mIntentFilter);
    }

    /**
     * True from onResume until onPause, unless setShowing changes it in between.
     */
    private boolean mIsShowing;

    @Override
    protected void onResume() {
        super.onResume();
        mIsShowing = true;

        // Screenshots are observed only while this activity is resumed; onPause stops the
        // observer.
        ScreenshotObserver.startWatching(BaseAppCompatActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsShowing = false;

        ScreenshotObserver.stopWatching();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mCommonReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PageReferenceManager.removePage(mPageId);
        PageReferenceManager.logCache();
    }

    @Override
    public void onScreenshot(String filepath) {
        // Without storage permission, the screenshot is neither saved nor shown.
        if (!AppHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d(getTag(), "缺少WRITE_EXTERNAL_STORAGE权限");
            return;
        }
        Bitmap screenshotBmp;
        // These two activity types need their own capture methods; every other activity captures
        // its window's decor view.
        if (this instanceof DownloadDialogActivity) {
            screenshotBmp = DownloadDialogActivity.takeScreenshot((DownloadDialogActivity) this);
        } else if (this instanceof WebViewActivity) {
            screenshotBmp = ScreenshotHelper.takeWebViewScreenshot(((WebViewActivity) this)
                    .getRootView());
        } else {
            screenshotBmp = ScreenshotHelper.takeScreenshot(getWindow().getDecorView());
        }
        IOUtil.makeDirIfNotExist(SydApp.PIC_DIR_PATH);
        // The file name is fixed, so each screenshot overwrites the previous one.
        String screenshotPath = SydApp.PIC_DIR_PATH + "tmp.png";
        BitmapUtil.saveBitmap(screenshotBmp, screenshotPath);
        // The file is saved first; the result screen opens only if this activity is not finishing
        // and the app is in the foreground.
        if (isFinishing() || !LifecycleUtil.get().isForeground()) {
            return;
        }
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("filepath", screenshotPath);
        startActivity(intent);
    }

    public void prepareOptionsMenu(Menu menu) {
        MenuHelper.prepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuHelper handles the item first; the returned value still comes from the superclass.
        MenuHelper.onOptionsItemSelected(this,item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the toolbar overflow, and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU && mToolbar != null) {
            // The menu key opens the Toolbar's overflow menu
            mToolbar.showOverflowMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public Map<String, String> getUrlParamMap() {
        return mUrlParamMap;
    }

    /**
     * 注销
     */
    protected void logout() {
        // Clears the stored user first, then starts the intent built by AppHelper.makeMainIntent.
        User.clearUser(this);

        startActivity(AppHelper.makeMainIntent(this));
    }

    /** 启动Activity时调用此方法, 统一处理 */
    public void startActivity(final IntentEntity intentEntity) {
        AppHelper.startActivity(this, intentEntity);
    }


    /**
     * 监听登录状态
     */
    private class CommonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only this action, but the check keeps any other intent from
            // opening the dialog.
            if (APP_NEED_LOGIN.equals(action)) {
                showExpiredDialog(BaseAppCompatActivity.this);
            }
        }
    }

    /**
     * 登录状态过期弹出提示
     */
    private static synchronized void showExpiredDialog(final Context context) {
        // Synchronized on the class, so concurrent broadcasts see one consistent dialog reference
        // and only one dialog is created.
        if (sAlertDialog == null || !sAlertDialog.isShowing()) {
            sAlertDialog = new AlertDialog.Builder(context)
                            .setMessage("您的登录状态已经过期，请重新登录")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    User.clearUser(context);
                                    // In MainActivity only the user is cleared; every other
                                    // activity also runs the auth-status trigger and starts the
                                    // main intent.
                                    if (!(context instanceof MainActivity)) {
                                        BusinessHelper.triggerAfterRealNameAuthStatusChanged();
                                        context.startActivity(AppHelper.makeMainIntent(context));
                                    }
                                }
                            }).create();
            sAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the reference lets the next expiry broadcast build a new dialog
                    // bound to whichever activity receives it.
                    sAlertDialog = null;
                }
            });
            sAlertDialog.show();
        }
    }

    //分享
    private Share mShare;

    /**
     * share must be non-null, since it is given a reference to this activity straight away.
     */
    public void setShare(Share share){
        mShare = share;
        mShare.setActivity(this);
    }

    public Share getShare() {
        return mShare;
    }

    public Toolbar getToolbar(){
        return mToolbar;
    }

    /**
     * Listeners are registered with the PermissionProcessor singleton, keyed by permission name,
     * so they can later receive the result for that permission.
     */
    protected void putOnPermissionCheckListener(String permission, OnPermissionCheckListener onPermissionCheckListener) {
        PermissionProcessor.getInstance().putOnPermissionCheckListener(permission,
                onPermissionCheckListener);
    }

    @Override
    public void permissionRequest(Activity activity, int requestCode, String permission) {
        PermissionProcessor.getInstance().permissionRequest(activity, requestCode, permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Sends the system's permission result to the singleton, which passes it on to the
        // listeners registered for each permission.
        PermissionProcessor.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    public void setShowing(boolean mIsShowing) {
        this.mIsShowing = mIsShowing;
    }

    public boolean isShowing() {
        return mIsShowing;
    }
}
