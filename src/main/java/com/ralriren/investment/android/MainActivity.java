/*
 * Hosts the app's main tabbed screen: a ViewPager whose tabs, built as native or web-view
 * fragments, come from a home-page configuration fetched from the server, with a serialized copy
 * kept in private preferences and restored when the server answers with an error code. Fetch
 * progress is recorded in PageReferenceManager under the page id, so onResume can choose between
 * refetching the whole configuration and refreshing only the visible fragment. The adapter
 * registers each fragment it instantiates in a code-keyed map, which the refresh helpers use to
 * reach the home and web-view pages. Around this the activity checks for app updates, opening a
 * blocking update screen when stored flags demand it. It also shows a one-time ad popup to
 * logged-out users, polls for unread messages to swap the menu icon, and gates the scan action
 * behind the camera permission.
 */
package com.ralriren.investment.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.OnAsyncFinishListener;
import com.ralriren.investment.android.common.OnPermissionCheckListener;
import com.ralriren.investment.android.common.OnSetPermissionClickListener;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.HomePageAdItem;
import com.ralriren.investment.android.entity.MainConfig;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.entity.VersionEntity;
import com.ralriren.investment.android.service.DownloadService;
import com.ralriren.investment.android.utils.IOUtil;
import com.ralriren.investment.android.utils.UiHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentBaseActivity implements
        View.OnClickListener, OnPermissionCheckListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Passed to setOffscreenPageLimit, so up to four pages on each side of the current one stay
     * alive; with five tabs, all of them stay instantiated and registered in the fragment map
     * while the user swipes.
     */
    private static final int CACHE_SIZE = 4;

    private static final String TAB_TYPE_NATIVE = "native";

    private static final String TAB_TYPE_WEB_VIEW = "webView";

    private static final String PAGE_ID_HOME_PAGE = "homepage";

    private ViewPager mPager;

    private MainPagerAdapter mMainPagerAdapter;

    private Resources mResources;

    private TabPageIndicator mIndicator;

    /**
     * Set in onCreate when the launch intent asked for a dialog; the next onNewIntent then skips
     * its own dialog once and clears the flag.
     */
    private boolean mDialogShown = false;

    private MainConfig mMainConfig;

    /**
     * Starts empty so the adapter reports zero pages until a configuration arrives; refreshTab
     * replaces the whole list rather than editing it.
     */
    List<MainConfig.TabItem> mTabs = new ArrayList<>();

    /**
     * Result of forceUpdate taken once in onCreate; it decides whether the version check runs once
     * at creation or on every resume.
     */
    private boolean mForceUpdate;

    /**
     * Filled from the adapter's instantiateItem and keyed by the tab code, so the refresh helpers
     * can find a live fragment without going through the FragmentManager.
     */
    private Map<String, Fragment> mFragmentMap = new HashMap<>();

    /**
     * The first fragment registered for a code wins; later ones with the same code are ignored, so
     * the map keeps pointing at the earlier instance.
     */
    private void addFragment(String code, Fragment f) {
        if (mFragmentMap.get(code) == null) {
            mFragmentMap.put(code, f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar();
        FragmentManager fragmentManager = getFragmentManager();
        mResources = getResources();
        mMainPagerAdapter = new MainPagerAdapter(fragmentManager);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mMainPagerAdapter);
        // Must follow setAdapter; it sizes how many neighbouring fragments the pager keeps, which
        // determines how many entries the fragment map can hold at once.
        mPager.setOffscreenPageLimit(CACHE_SIZE);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // The listener is set on the indicator rather than the pager because the indicator takes
        // over the pager's page-change callback once setViewPager is called.
        mIndicator
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        invalidateOptionsMenu();
                        MainConfig.TabItem tab = mTabs.get(position);
                        String tabType = tab.getTabType();
                        String code = tab.getCode();
                        // Selecting the home tab re-runs its guide refresh; selecting other tabs
                        // only rebuilds the options menu.
                        if (PAGE_ID_HOME_PAGE.equals(code)) {
                            refreshMainGuide();
                        }
                    }
                });
        // forceUpdate may start the blocking update activity itself; when it does, the version
        // check is deferred to onResume instead of running here.
        mForceUpdate = forceUpdate();
        if (!mForceUpdate) {
            // 不强制更新才检查
            // 检查APP更新
            checkVersion();
        }
        // 检查是否显示Dialog
        boolean showDialog = getIntent()
                .getBooleanExtra("show_dialog", false);
        if (showDialog) {
            mDialogShown = true;
        }
        // The first fetch always shows the loading layout, and the error layout if it fails,
        // because no tabs exist yet.
        fetchConfig(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Runs on every focus gain because setSystemUiVisibility replaces the whole flag
                // set and the system may clear it while the window is away; older than API 16 the
                // call is skipped.
                this.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        );
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        invalidateOptionsMenu();
        // A tabId of -1 or below means the intent carries no tab switch, so the pager stays where
        // it is.
        int tabId = intent.getIntExtra("tabId", -1);
        if (tabId >= 0) {
            mTabId = tabId;
            setCurrentItem(mPager, mTabs.size(), mTabId);
        }
        // The alert is built from the intent's title and msg extras and shown only when
        // show_dialog is true and the launch intent did not already ask for one.
        if (!mDialogShown) {
            boolean showDialog = intent.getBooleanExtra(
                    "show_dialog", false);
            if (showDialog) {
                String title = intent.getStringExtra("title");
                String msg = intent.getStringExtra("msg");
                new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                        .setPositiveButton(R.string.known, null).show();
            }
        }
        // Cleared unconditionally, so the suppression set in onCreate applies to a single
        // onNewIntent call.
        mDialogShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检查刷新main
        refreshMainGuide();
        PageInfo pi = PageReferenceManager.getPageInfo(mPageId);
        // A missing entry is treated like NEED_TO_REFRESH; a page that is REFRESHING or DONE is
        // left alone, which keeps a resume during a fetch from starting a second one.
        if (pi == null || pi.state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            // 需要刷新所有页面时重新拉取配置，否则只刷新当前页
            if (pi != null && pi.all) {
                fetchConfig(true);
            } else {
                refreshCurrentFragment();
            }
        }

        // Under a forced update the check repeats on each resume, so returning from the update
        // screen checks again.
        if (mForceUpdate) {
            // 检查APP更新
            checkVersion();
        }

        // 刷新下菜单，用户可能退出或登陆了。
        invalidateOptionsMenu();
        // Runs after the menu invalidation above; the request invalidates the menu again once the
        // server answers.
        fetchHasNewMessage();
    }

    /**
     * Does nothing until the home fragment has been instantiated and registered; the cast assumes
     * the "homepage" code always maps to a MainFragment.
     */
    private void refreshMainGuide() {
        Fragment f = mFragmentMap.get(PAGE_ID_HOME_PAGE);
        if (f != null) {
            MainFragment mainFragment = (MainFragment) f;
            mainFragment.refreshGuide();
        }
    }

    /**
     * Same lookup as refreshMainGuide for a web-view tab; an unregistered code is a no-op, and the
     * cast assumes the code belongs to a WebViewFragment.
     */
    private void refreshWebView(String code) {
        Fragment f = mFragmentMap.get(code);
        if (f != null) {
            WebViewFragment webViewFragment = (WebViewFragment) f;
            webViewFragment.refresh();
        }
    }

    private void refreshCurrentFragment() {
        // 刷新当前处于活动状态的fragment
        int position = mPager.getCurrentItem();
        // Guards against an empty or shorter tab list, for example before the first configuration
        // arrives, when the pager still reports position 0 and mTabs is empty.
        if (mTabs.size() > position) {
            Fragment f;
            MainConfig.TabItem tab = mTabs.get(position);
            f = mFragmentMap.get(tab.getCode());
            if (f != null) {
                if (f instanceof MainFragment) {
                    MainFragment mainFragment = (MainFragment) f;
                    mainFragment.refreshAll();
                } else if (f instanceof WebViewFragment) {
                    WebViewFragment webViewFragment = (WebViewFragment) f;
                    webViewFragment.refresh();
                }
            }
        }
    }

    /**
     * 检查新版本
     */
    private void checkVersion() {
        // 首页检查下版本
        Intent intent = new Intent(this, DownloadService.class);
        // The service receives the check_version action with show_dialog true, so it may prompt
        // the user if a newer version exists.
        intent.setAction("check_version");
        intent.putExtra("show_dialog", true);
        startService(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean show = sp.getBoolean("ad_show", true);
        // The ad is requested only while the ad_show preference is still true and no user is
        // logged in; the flag is flipped off only when the popup actually appears.
        if (show && User.getInstance(this).getWayToLogin() == null) {
            String jsonDataUrl = SydApp.sHost + "1.4/configure/homepage/android";
            FastJsonRequest<HttpResult<List<HomePageAdItem>>> jsonObjectRequest = new FastJsonRequest<>(
                    Request.Method.GET, jsonDataUrl,
                    new TypeReference<HttpResult<List<HomePageAdItem>>>() {
                    },
                    new SydResponseListener<HttpResult<List<HomePageAdItem>>>() {
                        @Override
                        public void onSuccessfulResponse(
                                HttpResult<List<HomePageAdItem>> response,
                                int errorCode) {
                            // A non-zero errorCode drops the response silently; no error listener
                            // is passed, so network failures are also ignored.
                            if (errorCode == 0) {
                                List<HomePageAdItem> mLaunchBanners = response
                                        .getData();
                                if (!mLaunchBanners.isEmpty()) {
                                    // 只加载第一个带弹窗图片的广告
                                    for (HomePageAdItem banner : mLaunchBanners) {
                                        // Banners are scanned in server order and only the first
                                        // one whose first subitem has a non-empty popup URL is
                                        // used; banners with no subitems are skipped.
                                        if (banner.getSubitem() != null
                                                && banner.getSubitem().size() > 0) {
                                            if (!TextUtils.isEmpty(banner
                                                    .getSubitem().get(0)
                                                    .getPopUrl())) {
                                                ImageLoader
                                                        .getInstance()
                                                        .loadImage(
                                                                banner.getSubitem()
                                                                        .get(0)
                                                                        .getPopUrl(),
                                                                SydApp.sDisplayImageOptions,
                                                                new SimpleImageLoadingListener() {
                                                                    @Override
                                                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                                                        // The image arrives asynchronously, so the activity
                                                                        // and the login state are checked again before
                                                                        // showing the popup: a finishing activity or a user
                                                                        // who logged in meanwhile gets no ad.
                                                                        if (!isFinishing() && User.getInstance(MainActivity.this).getWayToLogin() == null) {
                                                                            showAdDialog(bitmap);
                                                                        }
                                                                    }
                                                                }
                                                        );
                                                // Stops after starting one image load, so at most
                                                // one popup request is made per attach.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, null
            );
            // A 3000 ms timeout with zero retries and a backoff multiplier of 1, so a slow ad
            // request fails once rather than delaying startup.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    3000, 0, 1f)
            );
            SydApp.sRequestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Drives the tab configuration fetch; showLoadingLayout controls both the loading overlay and
     * whether a network failure shows the error layout and marks the page for refresh.
     */
    private void fetchConfig(final boolean showLoadingLayout) {
        // Marked REFRESHING first, so an onResume that runs while the request is in flight will
        // not trigger another fetch.
        PageReferenceManager.setRefreshByKey(mPageId,
                PageInfo.StateRefresh.REFRESHING);
        if (showLoadingLayout) {
            UiHelper.showLoadingLayout(this, true);
        }
        String requestUrl = SydApp.sHost + "1.4/configure/homepage/android";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<>(
                requestUrl, new TypeReference<JSONObject>() {
        },
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response,
                                                     int errorCode) {
                        // Any server answer, successful or not, marks the page DONE; only a
                        // network-level error can set NEED_TO_REFRESH.
                        PageReferenceManager.setRefreshByKey(mPageId,
                                PageInfo.StateRefresh.DONE);
                        if (errorCode == 0) {
                            // The whole response is round-tripped through its JSON text into
                            // MainConfig, whose data list becomes the tab list.
                            mMainConfig = JSON.parseObject(response.toJSONString(), MainConfig.class);
                            // Persisted on a background thread with no listener; refreshTab runs
                            // immediately and does not wait for the save.
                            saveConfig(null);
                            refreshTab();
                        } else {
                            Toast.makeText(MainActivity.this,
                                    response.getString("errorMessage"),
                                    Toast.LENGTH_SHORT).show();
                            if (showLoadingLayout) {
                                UiHelper.showLoadErrorLayout(MainActivity.this,
                                        true, MainActivity.this);
                            }
                            // On a server error the last saved configuration is reloaded off the
                            // main thread; refreshTab is posted back to the UI thread because it
                            // touches the adapter and indicator.
                            restoreConfig(new OnAsyncFinishListener() {

                                @Override
                                public void onFinish() {
                                    // The listener is only invoked after a successful read, so a
                                    // failed restore leaves the tabs as they were.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshTab();
                                        }
                                    });
                                }
                            });
                        }
                        // Hidden after both branches, including while the restore may still be
                        // running in the background.
                        if (showLoadingLayout) {
                            UiHelper.showLoadingLayout(MainActivity.this,
                                    false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Without the loading layout the failure is swallowed and the page state stays
                // REFRESHING, so onResume will not retry it.
                if (showLoadingLayout) {
                    UiHelper.showLoadingLayout(MainActivity.this, false);
                    UiHelper.showLoadErrorLayout(MainActivity.this, true,
                            MainActivity.this);
                    PageReferenceManager.setRefreshByKey(mPageId,
                            PageInfo.StateRefresh.NEED_TO_REFRESH);
                }
            }
        }
        );
        request.enqueue();
    }

    /**
     * Only swaps in new tabs when a configuration exists; either way it then moves the pager to
     * mTabId within the current tab count.
     */
    private void refreshTab() {
        if (mMainConfig != null) {
            mTabs = mMainConfig.getData();
            mMainPagerAdapter.notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
        }
        // Runs even when mMainConfig is null, so a restore or fetch that produced nothing still
        // reapplies the stored tab selection.
        setCurrentItem(mPager, mTabs.size(), mTabId);
    }

    /**
     * Java-serializes mMainConfig on a new thread into the main_config preferences under the
     * homepage key; the listener is called only if every step succeeds.
     */
    private void saveConfig(final OnAsyncFinishListener listener) {
        new Thread() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = null;
                ObjectOutputStream oos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    oos = new ObjectOutputStream(baos);
                    oos.writeObject(mMainConfig);
                    SharedPreferences sp = getSharedPreferences(
                            "main_config", Context.MODE_PRIVATE);
                    // ISO-8859-1 maps each byte value 0 to 255 to exactly one character, so the
                    // serialized bytes survive the trip into a preference string and back without
                    // loss.
                    sp.edit()
                            .putString("homepage",
                                    baos.toString("ISO-8859-1"))
                            .apply();
                    if (listener != null) {
                        listener.onFinish();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "saveGuideConfig error", e);
                } finally {
                    IOUtil.close(oos);
                    IOUtil.close(baos);
                }
            }
        }.start();
    }

    /**
     * Reverses saveConfig: reads the stored string, converts it back to bytes with the same
     * charset and deserializes it into mMainConfig on a background thread.
     */
    private void restoreConfig(final OnAsyncFinishListener listener) {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences(
                        "main_config", Context.MODE_PRIVATE);
                String productBase64 = sp.getString(
                        "homepage", "");
                ByteArrayInputStream bais = null;
                ObjectInputStream ois = null;
                try {
                    // The charset must match the one used in saveConfig, otherwise the byte
                    // sequence changes and deserialization fails.
                    bais = new ByteArrayInputStream(
                            productBase64.getBytes("ISO-8859-1"));
                    ois = new ObjectInputStream(bais);
                    // A stream that cannot be read or whose class is unknown is logged and leaves
                    // mMainConfig unchanged, and the listener is not called.
                    mMainConfig = (MainConfig) ois.readObject();
                    if (listener != null) {
                        listener.onFinish();
                    }
                } catch (ClassNotFoundException | IOException e) {
                    Log.w(TAG, "restoreGuideConfig error", e);
                } finally {
                    IOUtil.close(ois);
                    IOUtil.close(bais);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_error_layout:
                // Tapping the error layout retries the full fetch with the loading overlay and
                // hides the error layout until the retry fails again.
                fetchConfig(true);
                UiHelper.showLoadErrorLayout(MainActivity.this, false,
                        MainActivity.this);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        User user = User.getInstance(this);
        // The scan action is shown only to logged-in users; the account and message items are
        // always visible.
        if (user.getWayToLogin() != null) {
            menu.findItem(R.id.action_scan).setVisible(true);
        } else {
            menu.findItem(R.id.action_scan).setVisible(false);
        }
        menu.findItem(R.id.action_my_account).setVisible(true);
        menu.findItem(R.id.action_message_center).setVisible(true);
        boolean newMessage = PreferenceManager
                .getDefaultSharedPreferences(this).getBoolean(
                        "has_new_message", false);
        // The flag is only ever set true in this class by fetchHasNewMessage; clearing it back to
        // false must happen elsewhere for the plain icon to return.
        if (newMessage) {
            menu.findItem(R.id.action_message_center).setIcon(
                    R.drawable.icon_message_1);
        } else {
            menu.findItem(R.id.action_message_center).setIcon(
                    R.drawable.icon_message);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        User user = User.getInstance(this);
        switch (item.getItemId()) {
            case R.id.action_scan:
                if (user.getWayToLogin() == null) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The listener is registered before the request, so the result for request
                    // code 2 can reach onPermissionGranted, which opens the scanner.
                    putOnPermissionCheckListener(Manifest.permission.CAMERA, this);
                    permissionRequestAndResponse(2, Manifest.permission.CAMERA);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares the stored new_version with the running version; when it is newer and
     * force_to_update is set, opens the update dialog activity and returns true, otherwise returns
     * false.
     */
    public boolean forceUpdate() {
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        String newVersion = sp.getString(
                "new_version", "");
        boolean hasNewVersion = AppHelper.hasNewVersion(SydApp.sVersionName,
                newVersion);
        if (hasNewVersion) {
            // 有新版本
            boolean force = sp.getBoolean(
                    "force_to_update", false);
            // The update screen is built entirely from values cached in default preferences, so it
            // can open without a network request.
            if (force) {
                // 如果强制更新，直接进入强制更新页
                Intent intent = new Intent(this, DownloadDialogActivity.class);
                VersionEntity config = new VersionEntity();
                config.setTitle(sp.getString("new_version_title", ""));
                config.setDescription(sp.getString("new_version_description", ""));
                config.setUrl(sp.getString("new_version_url", ""));
                config.setForce(true);
                config.setVersion(sp.getString("new_version", ""));
                intent.putExtra("param_dialog_config", config);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing update dialog activity to the top
                // instead of stacking another on each call.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        } else {
            // When no newer version is stored, both update flags are reset so a stale
            // forced-update state cannot persist after the app has been upgraded.
            sp.edit()
                    .putBoolean("need_to_update", false)
                    .putBoolean("force_to_update", false)
                    .apply();
        }
        return false;
    }

    private void showAdDialog(Bitmap bitmap) {
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean show = sp.getBoolean("ad_show", true);
        if (show) {
            // The flag is cleared before the popup is built, so even if the user ignores it the ad
            // is not shown again while the flag stays false.
            sp.edit().putBoolean("ad_show", false).apply();
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = mLayoutInflater.inflate(
                    R.layout.ad_main_popup_window, null);
            int width = mResources.getDimensionPixelOffset(R.dimen.dimen_229_dip);
            int height = mResources.getDimensionPixelOffset(R.dimen.dimen_286_dip);
            // The last argument makes the popup focusable, so it receives touches and key events
            // ahead of the activity while shown.
            final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
            // A tap anywhere on the popup body opens registration and closes the popup; the close
            // button only dismisses it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            ImageView topImage = (ImageView) view.findViewById(R.id.top_layer);
            topImage.setImageBitmap(bitmap);
            // Outside touches are turned off and the popup is centred over the decor view with the
            // quick animation style.
            if (!popupWindow.isShowing()) {
                popupWindow.setOutsideTouchable(false);
                popupWindow.setAnimationStyle(R.style.popup_window_anim_quickly_snatch);
                popupWindow.showAtLocation(getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Pages come from mTabs: getItem creates a fragment only when the FragmentManager has none for
     * a position, and instantiateItem registers whichever fragment is returned in the code map.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {


        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MainConfig.TabItem tab = mTabs.get(position);
            String tabType = tab.getTabType();
            String code = tab.getCode();
            // Each tab must carry at least one subitem; the first one supplies the page's
            // parameters and, for web-view tabs, its URL.
            MainConfig.TabItem.SubTabItem subTabItem = tab.getSubitem().get(0);
            Fragment f = null;
            if (TAB_TYPE_NATIVE.equals(tabType)) {
                if (PAGE_ID_HOME_PAGE.equalsIgnoreCase(code)) {
                    f = MainFragment.newInstance(code, subTabItem);
                } else {
                    f = MainFragment.newInstance(code, subTabItem);
                }
            } else if (TAB_TYPE_WEB_VIEW.equalsIgnoreCase(tabType)) {
                f = WebViewFragment.newInstance(tab.getTitle(),
                        subTabItem.getUrl(), code,
                        subTabItem);
            }
            return f;
        }

        /**
         * Called for both new and reused fragments, so the map also sees fragments the
         * FragmentManager restored rather than created through getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            MainConfig.TabItem tab = mTabs.get(position);
            String tabType = tab.getTabType();
            String code = tab.getCode();
            Fragment f = instantiateFragment(tabType, code, obj);
            // Because addFragment keeps the first entry, a later fragment for the same code does
            // not replace the registered one.
            addFragment(code, f);
            return f;
        }

        /**
         * Narrows the object returned by the superclass to the fragment type expected for the tab;
         * native codes outside the four listed fall through to the plain Fragment cast.
         */
        private Fragment instantiateFragment(String tabType, String code, Object obj) {
            if (TAB_TYPE_NATIVE.equals(tabType)) {
                if (PAGE_ID_HOME_PAGE.equalsIgnoreCase(code)) {
                    return (MainFragment) obj;
                } else if ("invest".equalsIgnoreCase(code)) {
                    return (MainFragment) obj;
                } else if ("small".equalsIgnoreCase(code)) {
                    return (MainFragment) obj;
                } else if ("transfer".equalsIgnoreCase(code)) {
                    return (MainFragment) obj;
                }
            } else if (TAB_TYPE_WEB_VIEW.equalsIgnoreCase(tabType)) {
                return (WebViewFragment) obj;
            }
            // Also reached for tab types that are neither native nor web view, where getItem
            // returned null.
            return (Fragment) obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            MainConfig.TabItem tab = mTabs.get(position);
            return tab.getTitle();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

    }

    protected void setupTitleBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayUseLogoEnabled(true);
        bar.setLogo(R.drawable.logo);
        bar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Only logged-in users are polled; the stored read ids default to 0 and are sent as msgId and
     * noticeId parameters.
     */
    public void fetchHasNewMessage() {
        if (User.getInstance(this).getWayToLogin() != null) {
            final Long maxReadMsgId = PreferenceManager
                    .getDefaultSharedPreferences(this).getLong(
                            "max_unread_message_id", 0);
            final Long maxReadNoticeId = PreferenceManager
                    .getDefaultSharedPreferences(this).getLong(
                            "max_unread_notice_id", 0);
            String hasUnReadUrl = SydApp.sHost + "1.1/message/has_unread";
            FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
                    hasUnReadUrl, new TypeReference<JSONObject>() {
            },
                    new SydJsonResponseListener() {
                        @Override
                        public void onSuccessfulResponse(
                                JSONObject response, int errorCode) {
                            if (errorCode == 0) {
                                JSONObject data = response
                                        .getJSONObject("data");
                                long unReadMsgCount = data.getLongValue("msgUnRead");
                                // A positive msgUnRead count sets the new-message flag; a zero
                                // count leaves the existing flag untouched, but the menu is still
                                // rebuilt on every successful answer.
                                if (unReadMsgCount > 0) {
                                    SharedPreferences sp = PreferenceManager
                                            .getDefaultSharedPreferences(MainActivity.this);
                                    sp.edit()
                                            .putBoolean("has_new_message", true)
                                            .apply();
                                }
                                invalidateOptionsMenu();
                            }
                        }
                    }, null
            ) {

                // Extends whatever parameters the request already supplies with the two read ids
                // captured when the request was built.
                @Override
                public Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = super.getParams();
                    params.put("msgId", String.valueOf(maxReadMsgId));
                    params.put("noticeId", String.valueOf(maxReadNoticeId));
                    return params;
                }

            };
            request.enqueue();
        }
    }

    /**
     * Reached after the camera permission is granted from the scan action; it opens the capture
     * screen.
     */
    @Override
    public void onPermissionGranted(Activity activity, String permission) {
        startActivity(new Intent(MainActivity.this, CaptureActivity.class));
    }

    @Override
    public void onPermissionDenied(Activity activity, String permission) {
    }

    /**
     * Builds and shows the explanation dialog in one step and returns the dialog already on
     * screen; its positive button leads to the permission settings.
     */
    @Override
    public AlertDialog makeHintDialog(Activity activity, String permission) {
        return new AlertDialog.Builder(this)
                .setMessage(getString(R.string.camera_permission_request))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(
                        R.string.set_permission,
                        new OnSetPermissionClickListener(this)
                ).show();
    }
}
