/*
 * newInstance packs the title and URL into the arguments, onCreate reads them, and onCreateView
 * builds the WebView, its two clients and the first load. mUrl follows the page: loadUrl and
 * onPageFinished both update it, and onPageFinished also passes it to a hosting WebViewActivity.
 * PageReferenceManager drives refreshing: onResume reloads once when the page is marked
 * NEED_TO_REFRESH, marking it DONE first. mSensorWanted ties the accelerometer listener to the
 * lifecycle: onPause drops the listener but keeps the flag so that onResume can register again,
 * while unregisterAccelerometerSensor clears the flag.
 */
package com.ralriren.investment.android.ui.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.utils.ShakeHelper;

/**
 * Hosts a web page with JsCommunication as its JavaScript interface. Registered with the page code
 * "webview", so BusinessHelper's triggers reload it when it comes back. The accelerometer, asked
 * for by the page, feeds ShakeHelper while the page is showing.
 */
public class WebViewFragment extends CommonFragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    /** Name under which the page reaches JsCommunication. */
    private static final String JS_INTERFACE_NAME = "SYDNative";

    private String mTitle;
    private String mUrl;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Looked up lazily by getAccelerometerSensorInstance and null until then. onPause and
     * unregisterAccelerometerSensor check for that before using it.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    /**
     * Receives the accelerometer events. It is built around the WebView in onCreateView, so it
     * exists before any registration.
     */
    private ShakeHelper mShakeHelper;
    /** True while the page wants accelerometer readings. */
    private boolean mSensorWanted;

    public WebViewFragment() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Arguments survive re-creation of the fragment, which is why onCreate reads the title and URL
     * from them rather than from fields.
     */
    public static WebViewFragment newInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString("title");
        mUrl = getArguments().getString("url");
        // mPageId comes from CommonFragment. The tab code is set on every create, before any view
        // exists.
        PageReferenceManager.getPageInfo(mPageId).setTabCode("webview");
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        mShakeHelper = new ShakeHelper(mWebView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its declared width, then zooms
        // out so that it fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.addJavascriptInterface(new JsCommunication(mActivity), JS_INTERFACE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself. Every other scheme is
                // handed to the system, and true is returned even when nothing handles it, so the
                // WebView never tries to load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // tel:, mailto: and app links go to whatever handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // nothing handles it: the page stays
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Keeps mUrl on the page actually shown after redirects or in-page navigation, not
                // on the one first loaded.
                mUrl = url;
                if (mActivity instanceof WebViewActivity) {
                    ((WebViewActivity) mActivity).setUrl(url);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Example: progress 40 shows the bar at 40, and at 100 the bar hides; the next
                // load shows it again from its first report.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page opened without a title names itself.
                if (TextUtils.isEmpty(mTitle) && mActivity instanceof WebViewActivity) {
                    mActivity.setTitle(title);
                }
            }
        });
        // Loads only after the settings and clients are in place. An empty or missing URL leaves a
        // blank page.
        loadUrl(mUrl);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // Registers the listener again after onPause removed it, but only while the page still
        // wants readings.
        if (mSensorWanted) {
            registerAccelerometerSensor();
        }
        if (PageReferenceManager.needToRefresh(mPageId) == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            // Marked DONE before reloading, so that the same mark cannot trigger a second reload.
            PageReferenceManager.setPageState(mPageId, PageInfo.StateRefresh.DONE);
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        if (mSensorManager != null) {
            // The listener is dropped while the page is paused, but mSensorWanted stays set for
            // onResume.
            mSensorManager.unregisterListener(mShakeHelper);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mSensorWanted and the listener before the WebView is destroyed.
        unregisterAccelerometerSensor();
        mWebView.destroy();
    }

    public void loadUrl(String url) {
        // A null or empty URL is ignored, leaving mUrl and the current page as they are.
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
            mWebView.loadUrl(url);
        }
    }

    public void refresh() {
        mWebView.reload();
    }

    public void clearWebViewCache() {
        mWebView.clearCache(true);
    }

    /**
     * Goes back in the page history, or closes the screen at its first page.
     */
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mActivity.finish();
        }
    }

    /**
     * The device's accelerometer, or null when it has none.
     */
    public synchronized Sensor getAccelerometerSensorInstance() {
        // The sensor is looked up once. On a device without one the field stays null, so later
        // calls repeat the lookup. synchronized keeps two callers from racing on both fields.
        if (mAccelerometerSensor == null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
        return mAccelerometerSensor;
    }

    /**
     * Sends readings to the page (through ShakeHelper); false when there is no accelerometer.
     */
    public boolean registerAccelerometerSensor() {
        Sensor sensor = getAccelerometerSensorInstance();
        // A listener already registered would be refused, so it starts afresh.
        unregisterAccelerometerSensor();
        // The result is false when there is no sensor or registerListener refuses; the flag then
        // stays false, so onResume will not retry. SENSOR_DELAY_GAME gives a fast rate suited to
        // detecting shakes.
        mSensorWanted = sensor != null
                && mSensorManager.registerListener(mShakeHelper, sensor, SensorManager.SENSOR_DELAY_GAME);
        return mSensorWanted;
    }

    public void unregisterAccelerometerSensor() {
        // Cleared first so that a later onResume does not register again. It also works before any
        // lookup, because a null mSensorManager is skipped.
        mSensorWanted = false;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mShakeHelper);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
