/*
 * Shows one WebViewFragment, tagged "web_view_fragment", using the url, title and need_to_refresh
 * extras from its intent. Sensor control, back presses, reloads and cache clearing are all
 * delegated to that fragment. The toolbar menu is inflated in onPostCreate, and prepareOptionsMenu
 * recomputes which items are visible; JsCommunication.showShareMenu calls it again after
 * setShowShareMenu. When the "webview_debug" preference is true, a URL input bar and a share
 * button appear.
 */
package com.ralriren.investment.android.ui.web;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.MenuHelper;

public class WebViewActivity extends CommonBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Intent extra key that JsCommunication.webview also writes; true makes onRestart reload the
     * page.
     */
    public static final String NEED_TO_REFRESH = "need_to_refresh";
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Set only by initDebug, so it stays null unless debug mode is on; onEditorAction can only
     * fire through it.
     */
    private EditText mInputUrlEditText;
    private String mTitle;
    /**
     * Starts from the intent and can be replaced through setUrl. share and the copy-URL menu item
     * read it, but the debug URL bar does not update it.
     */
    private String mUrl;
    /**
     * Stays false until a page calls showShareMenu, so the share item starts hidden.
     */
    private boolean mShowShareMenu;
    private ViewGroup mRootView;
    private boolean mNeedToRefresh;

    private WebViewFragment mWebViewFragment;

    public WebViewActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Like the two methods below, this needs mWebViewFragment, which onCreate assigns.
     */
    public synchronized Sensor getAccelerometerSensorInstance() {
        return mWebViewFragment.getAccelerometerSensorInstance();
    }

    public boolean registerAccelerometerSensor() {
        return mWebViewFragment.registerAccelerometerSensor();
    }

    public void unregisterAccelerometerSensor() {
        mWebViewFragment.unregisterAccelerometerSensor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");
        mNeedToRefresh = intent.getBooleanExtra(NEED_TO_REFRESH, false);
        setContentView(R.layout.activity_webview);
        mRootView = (ViewGroup) findViewById(R.id.root_view);
        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the tagged fragment. Reusing it avoids
        // adding a second one, and only a new instance receives the title and URL.
        final Fragment fragment = fm.findFragmentByTag("web_view_fragment");
        if (fragment != null) {
            mWebViewFragment = (WebViewFragment) fragment;
        } else {
            mWebViewFragment = WebViewFragment.newInstance(mTitle, mUrl);
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, mWebViewFragment, "web_view_fragment");
            transaction.commit();
        }
        // The debug bar appears only when the default SharedPreferences hold webview_debug = true.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("webview_debug", false)) {
            initDebug();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Clearing before inflating keeps repeated calls from duplicating items. mToolbar comes
        // from the base class and may be null, in which case no menu is set up.
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.web_view_menu);
            prepareOptionsMenu(mToolbar.getMenu());
        }
        setTitle(mTitle);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when returning from the stopped state, so the first display never
        // triggers this reload.
        if (mNeedToRefresh) {
            mWebViewFragment.refresh();
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Go action is handled. Returning false for any other action, or for an invalid
        // URL, leaves it to the default handling.
        if (EditorInfo.IME_ACTION_GO == actionId) {
            String url = mInputUrlEditText.getText().toString();
            // A matching URL is loaded in the fragment and the keyboard is hidden. A non-matching
            // one gets a centered toast and is not loaded.
            if (Patterns.WEB_URL.matcher(url).matches()) {
                mWebViewFragment.loadUrl(url);
                AppHelper.hideSoftInputFromWindow(getWindow());
                handled = true;
            } else {
                Toast toast = Toast.makeText(this, "非法url!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // Shares the intent URL, or the one passed to setUrl, not whatever is typed in the
                // debug bar.
                String shareContent = mUrl;
                share(shareContent);
                break;
        }
    }

    private void share(String content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // The URL and cache items show only when AppHelper reports WebView debug mode; the share
        // item follows mShowShareMenu.
        boolean isDebug = AppHelper.isWebViewInDebugMode(this);
        MenuHelper.showMenu(menu, R.id.action_current_url, isDebug);
        MenuHelper.showMenu(menu, R.id.action_clear_cache, isDebug);
        MenuHelper.showMenu(menu, R.id.action_share, mShowShareMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_clear_cache:
                mWebViewFragment.clearWebViewCache();
                Toast toast = Toast.makeText(this, "WebView缓存清除完毕！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case R.id.action_current_url:
                if(!TextUtils.isEmpty(mUrl)) {
                    AppHelper.copyToClipboard(this, "url", mUrl);
                    Toast.makeText(this, "url = " + mUrl, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "当前url为空!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Every item, including the two handled here, still goes to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so going back is left entirely to the fragment.
        mWebViewFragment.onBackPressed();
    }

    private void initDebug() {
        findViewById(R.id.debug_layout).setVisibility(View.VISIBLE);
        mInputUrlEditText = (EditText) findViewById(R.id.input_url);
        mInputUrlEditText.setOnEditorActionListener(this);
        mInputUrlEditText.setSelection(mInputUrlEditText.getText().length());
        // setWebContentsDebuggingEnabled exists from KitKat (API 19). It is static and applies to
        // every WebView in the app process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        findViewById(R.id.share).setOnClickListener(this);
    }

    void setUrl(String url) {
        mUrl = url;
    }

    public void setShowShareMenu(boolean show) {
        mShowShareMenu = show;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

}
