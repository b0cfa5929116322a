/*
 * Shows the splash screen, then moves on to GuideActivity or MainActivity after a delay or when
 * skip is tapped. A bundled image matching the screen's aspect ratio is shown first. If a banner
 * cached by an earlier launch is within its time window, that banner's image replaces it and the
 * banner's duration sets the delay. Meanwhile the current banner is requested from the server and
 * cached in preferences, and on a suitable network its image is prefetched for a later launch. The
 * timer and the skip button both call startNextActivity, which lets only the first call through.
 */
package com.ralriren.investment.android.ui.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.LaunchBanner;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.NetworkUtil;
import com.ralriren.investment.android.utils.TypeUtil;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleTarget;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

/**
 * 启动页
 */
public class LauncherActivity extends Activity
    implements View.OnClickListener, Runnable {

    private static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Preference key holding the last banner received from the server as JSON.
     * loadNewSplashIfNecessary writes it, and showLocalCachedSplash reads it on the next launch.
     */
    private static final String KEY_NEW_SPLASH_DATA = "key_new_splash_data_ext";

    private View mSkipView;

    /**
     * Cleared on the first startNextActivity call, so a timer firing after a skip tap, or the
     * reverse, does not start a second activity.
     */
    private boolean mCanStart = true;

    private ImageView mSplashImage;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        if (Build.VERSION.SDK_INT >= 19) {
            AppHelper.toggleHideNavigationBar(this, true);
        } else {
            AppHelper.fullscreen(this);
        }
        mSkipView = findViewById(R.id.skip);
        mSkipView.setOnClickListener(this);
        mSplashImage = (ImageView) findViewById(R.id.splashimage);
        // The bundled image is loaded first so something is on screen while a cached banner image
        // is still loading.
        BitmapUtil.getDefaultPicasso().load("file:///android_asset/" + getLocalImage()).into(mSplashImage);
        // When a cached banner image is loading, its load callbacks schedule the move on; the
        // default 3000 ms delay is posted here only in the other case.
        if (!showLocalCachedSplash()) {
            new Handler().postDelayed(this, 3000);
        }
        loadNewSplashIfNecessary();
    }

    /**
     * Chooses the bundled splash asset by testing the smallest aspect-ratio delta against each
     * ratio's delta in turn; for example, a match on the 16 check gives
     * launcher/launcher_bg_16.png. No match returns an empty path.
     */
    private String getLocalImage() {
        String localImage = "";
        double smallestDelta = UiHelper.getSmallestDeltaOfAspectRatio();
        if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio133())) {
            localImage += "launcher/launcher_bg_13.png";
        } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio16())) {
            localImage += "launcher/launcher_bg_16.png";
        } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio166())) {
            localImage += "launcher/launcher_bg_166.png";
        } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio177())) {
            localImage += "launcher/launcher_bg_177.png";
        }
        return localImage;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Raises the skip button above the splash image and gives it focus each time the screen
        // resumes.
        mSkipView.bringToFront();
        mSkipView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                startNextActivity();
                break;
            default:
        }
    }

    /**
     * The lock and the mCanStart check together stop the timer callback and the click handler from
     * both starting an activity. MainActivity is chosen once the guide is marked seen for the
     * current version, otherwise GuideActivity, and the splash then finishes.
     */
    private synchronized void startNextActivity() {
        if (mCanStart) {
            mCanStart = false;
            Intent intent;
            if (SpHelper.isCurrentVersionKeyInitialized("feature_guides")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, GuideActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back is swallowed, so the splash can only be left through the timer or the skip button.
     */
    @Override
    public void onBackPressed() {
        // Nothing to do.
    }

    @Override
    public void run() {
        // A timer can still fire after skip has already finished the activity; the isFinishing
        // check stops it from starting anything again.
        if (!isFinishing()) {
            startNextActivity();
        }
    }

    /**
     * Returns true as soon as a cached banner within its window yields a non-empty image URL,
     * before the image has loaded; the load callbacks then schedule run. It returns false when
     * there is no cached data, the parse gives null, the banner is outside its window or there is
     * no image.
     */
    private boolean showLocalCachedSplash() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String cachedData = sp.getString(KEY_NEW_SPLASH_DATA, "");
        if (TextUtils.isEmpty(cachedData)) {
            return false;
        }
        LaunchBanner launchBanner = JSON.parseObject(cachedData, LaunchBanner.class);
        if (launchBanner != null) {
            Calendar start = launchBanner.getStartCalendar();
            Calendar end = launchBanner.getEndCalendar();
            Calendar now = Calendar.getInstance();
            // Both bounds are exclusive; Calendar.after and Calendar.before return false for a
            // null argument, so a null bound skips the banner.
            if (now.after(start) && now.before(end)) {
                String image = getExactImage(launchBanner);
                final int durationTime = launchBanner.getDurationTime();
                if (!TextUtils.isEmpty(image)) {
                    BitmapUtil.into(image, mSplashImage, new SimpleTarget() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            mSplashImage.setImageBitmap(bitmap);
                            // The banner duration is in seconds, so 5 becomes 5000 ms; multiplying
                            // by a long keeps large values from overflowing int.
                            new Handler().postDelayed(LauncherActivity.this, durationTime * 1000L);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // A failed banner image falls back to the same 3000 ms delay as the
                            // no-banner case, with the bundled image still shown.
                            new Handler().postDelayed(LauncherActivity.this, 3000);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on every launch. On error code 0 with non-null data it overwrites the cached JSON, then
     * may prefetch the banner's image.
     */
    private void loadNewSplashIfNecessary() {
        RequestHelper.getRequest("https://app.investco.example/app/1.2/configure/startupImg",
            new TypeReference<HttpResult<LaunchBanner>>() {
            },
            new SimpleCallback<HttpResult<LaunchBanner>>() {
                // Error codes get no handling here; the splash still moves on through its own
                // timer.
                @Override
                protected void processErrorCode() {

                }

                @Override
                public void onResponseSuccessful(HttpResult<LaunchBanner> result) {
                    if (result.getErrorCode() == 0) {
                        LaunchBanner launchBanner = result.getData();
                        if (launchBanner != null) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LauncherActivity.this);
                            sp.edit().putString(KEY_NEW_SPLASH_DATA, JSON.toJSONString(launchBanner)).apply();
                            String imageToLoad = getExactImage(launchBanner);
                            if (!TextUtils.isEmpty(imageToLoad)) {
                                TelephonyManager mTelephonyManager =
                                    (TelephonyManager) LauncherActivity.this.getSystemService(
                                        Context.TELEPHONY_SERVICE);
                                int networkType = mTelephonyManager.getNetworkType();
                                int netWorkClass = NetworkUtil.getNetworkClass(networkType);
                                NetworkUtil.getConnectedType(LauncherActivity.this.getApplicationContext());
                                int connectedType = NetworkUtil.getConnectedType(LauncherActivity.this.getApplicationContext());
                                // Because && binds tighter than ||, the image is prefetched on
                                // Wi-Fi, or on a 3G/4G class only when the banner allows it; for
                                // example, on 4G with isDownloadUnder3g4g false the prefetch is
                                // skipped.
                                if (connectedType == ConnectivityManager.TYPE_WIFI
                                    || NetworkUtil.is3g4g(netWorkClass) && launchBanner.isDownloadUnder3g4g()) {
                                    Log.d(TAG, "load new image: " + imageToLoad);
                                    // fetch fills Picasso's cache without a target, so nothing
                                    // changes on screen now.
                                    BitmapUtil.getDefaultPicasso().load(imageToLoad).fetch();
                                }
                            }
                        }
                    }
                }
            }).noUserInfo().enqueue();
    }

    /**
     * Chooses the banner image URL for the screen's aspect ratio with the same checks as
     * getLocalImage. A RuntimeException from a getter is logged, and an empty result falls back to
     * the banner's generic image, so launchBanner must not be null.
     */
    private String getExactImage(LaunchBanner launchBanner) {
        String imageToLoad = "";
        double smallestDelta = UiHelper.getSmallestDeltaOfAspectRatio();
        try {
            if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio133())) {
                imageToLoad = launchBanner.getImage13();
            } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio16())) {
                imageToLoad = launchBanner.getImage16();
            } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio166())) {
                imageToLoad = launchBanner.getImage166();
            } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio177())) {
                imageToLoad = launchBanner.getImage177();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "banner: " + launchBanner, e);
        }
        if (TextUtils.isEmpty(imageToLoad)) {
            imageToLoad = launchBanner.getImage();
        }
        return imageToLoad;
    }
}
