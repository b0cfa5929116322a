/*
 * Runs the splash screen shown at app start, then hands off to MainActivity. onCreate first tries
 * showLocalCachedSplash, which displays a banner saved on an earlier launch if it is inside its
 * time window and its image is already in the image loader's disk cache; otherwise the bundled
 * background shows with a two-second countdown. Either way loadNewSplashIfNecessary then asks the
 * server for the current banner and saves it for the next launch, prefetching its image on
 * suitable networks. mHandler drives the per-second countdown, and every exit path goes through
 * startNextActivity, whose mCanStart flag lets the handoff happen once.
 */
package com.ralriren.investment.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.CopyDescription;
import com.ralriren.investment.android.entity.LaunchBanner;
import com.ralriren.investment.android.utils.NetworkUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用启动页面.
 */
public class LauncherActivity extends Activity implements View.OnClickListener {
    private static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Height-to-width ratios for which a banner carries its own image; getExactImage picks the
     * nearest. These are float literals widened to double, so 1.77f is about 1.7699999809, not
     * exactly 1.77.
     */
    private static final double SCREEN_ASPECT_RATIO_13 = 1.3f;
    private static final double SCREEN_ASPECT_RATIO_16 = 1.6f;
    private static final double SCREEN_ASPECT_RATIO_166 = 1.66f;
    private static final double SCREEN_ASPECT_RATIO_177 = 1.77f;
    /**
     * Message codes for mHandler: one countdown tick, and the end of a cached banner's display
     * time.
     */
    private static final int ACTION_COUNT_DOWN = 0x01;
    /**
     * Default countdown length in seconds when no cached banner is shown.
     */
    private static final int LOADING_TIME = 2;
    private static final int ACTION_LOADING_IMAGE_SUCCESS = 0x03;
    /**
     * Preference key holding the last banner from the server as JSON; loadNewSplashIfNecessary
     * writes it and the next launch reads it.
     */
    private static final String KEY_NEW_SPLASH_DATA = "key_new_splash_data_ext";

    private ImageView mSplashImage;
    private TextView mSecondView;
    private View mSkipView;
    private TextView mValueTextView;
    private TextView mDateTextView;
    private TextView mTipTextView;
    private IWXAPI mWxApi;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Set when the countdown reaches zero, so onResume can try the handoff again.
     */
    private boolean mLoadFinished = false;
    private int mCountDown = LOADING_TIME;
    /**
     * Created with the activity on the main thread, so messages run there. Each message first
     * shows the current count; a tick then either decrements and reschedules itself one second
     * later or, at zero, hands off. With the default 2 the label reads 2S, 1S, 0S over about two
     * seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mSecondView.setText(mCountDown + "S");
            switch (msg.what) {
                case ACTION_COUNT_DOWN:
                    if(mCountDown > 0) {
                        mCountDown--;
                        sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
                    }else{
                        mLoadFinished = true;
                        startNextActivity();
                    }
                    break;
                // Sent by the cached-banner path after its duration; it can arrive close to the
                // countdown's zero tick, and startNextActivity lets only the first call through.
                case ACTION_LOADING_IMAGE_SUCCESS:
                    startNextActivity();
                    break;
            }
        }
    };
    private View mCoytDescription;
    /**
     * Cleared by the first startNextActivity call so MainActivity is not launched twice.
     */
    private boolean mCanStart = true;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Below API 16 fullscreen uses the window flag; from 16 on, the decor view's system UI
        // flag hides the status bar.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The bundled background stands in while loading, for an empty URI and on failure, and the
        // image is stretched to fill the view.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cloneFrom(SydApp.sDisplayImageOptions)
                .showImageOnLoading(R.drawable.launcher_bg)
                .showImageForEmptyUri(R.drawable.launcher_bg)
                .showImageOnFail(R.drawable.launcher_bg)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        mSecondView = (TextView) findViewById(R.id.second);
        mSkipView = findViewById(R.id.skip);
        mSkipView.setOnClickListener(this);
        mValueTextView = (TextView) findViewById(R.id.value_text);
        mDateTextView = (TextView) findViewById(R.id.date_text);
        mTipTextView = (TextView) findViewById(R.id.tip_text);

        Typeface tf = Typeface.createFromAsset(getAssets(), "georgia.ttf");
        mValueTextView.setTypeface(tf);
        mCoytDescription = findViewById(R.id.sub_container);
        mSplashImage = (ImageView) findViewById(R.id.splashimage);
        // With no cached banner displayed, show the default image and start the default countdown
        // now; when one is displayed, the loading callbacks start the countdown instead.
        if(!showLocalCachedSplash()){
            mSkipView.setVisibility(View.VISIBLE);
            mSplashImage.setImageResource(R.drawable.launcher_bg);
            mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
        }
        // Runs whichever branch was taken above; its result only affects the next launch.
        loadNewSplashIfNecessary();
        regToWx();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the countdown already ended, for example while the activity was in the background,
        // try the handoff again; it does nothing if MainActivity was already started.
        if (mLoadFinished) {
            startNextActivity();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Keeps the skip control drawn above the splash image.
        mSkipView.bringToFront();
        mSkipView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Cancel pending ticks and the duration message so nothing else fires after the
                // user skips.
                mHandler.removeMessages(ACTION_COUNT_DOWN);
                mHandler.removeMessages(ACTION_LOADING_IMAGE_SUCCESS);
                startNextActivity();
                break;
        }
    }

    /**
     * synchronized plus mCanStart make this idempotent: the countdown, the duration message,
     * onResume and the skip button can all call it, but only the first starts MainActivity and
     * finishes this activity.
     */
    private synchronized void startNextActivity() {
        if(mCanStart) {
            mCanStart = false;
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Back presses are swallowed, so the splash is left only through the countdown, the duration
     * message or the skip button.
     */
    @Override
    public void onBackPressed() {
    }

    private void regToWx() {
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Returns true only when a cached banner is current and its image file is on disk, in which
     * case display has begun; returns false for no saved data, a null parse, a window not yet open
     * or already over, an empty image URL, or an uncached image.
     */
    private boolean showLocalCachedSplash() {
        String splash_data = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_NEW_SPLASH_DATA, "");
        if (!TextUtils.isEmpty(splash_data)) {
            final LaunchBanner launchbanner = JSON.parseObject(splash_data, LaunchBanner.class);
            if (launchbanner != null) {
                Calendar startCalendar = Calendar.getInstance();
                // Start and end times are read as epoch milliseconds.
                startCalendar.setTime(new Date(launchbanner.getStartTime()));
                final Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(new Date(launchbanner.getEndTime()));
                final Calendar nowCalendar = Calendar.getInstance();
                if(SydApp.DEBUG){
                    Log.i(TAG, "showLocalCachedSplash \n now= " + nowCalendar.getTime().toString()
                            + "\n start=" + startCalendar.getTime().toString() + "\n end=" + endCalendar.getTime().toString());
                }
                // Both bounds are exclusive: a launch exactly at start or end counts as outside.
                if (nowCalendar.after(startCalendar) && nowCalendar.before(endCalendar)) {
                    String url = getExactImage(launchbanner);
                    final long durationTime = launchbanner.getDurationTime();
                    if(!TextUtils.isEmpty(url)){
                        // Only images already on disk are shown, so the splash never waits on the
                        // network.
                        File file = ImageLoader.getInstance().getDiskCache().get(url);
                        if(file != null && file.exists()){
                            ImageLoader.getInstance().displayImage(url, mSplashImage, mDisplayImageOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    mSkipView.setVisibility(View.VISIBLE);
                                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if(SydApp.DEBUG){
                                        Log.i(TAG, loadedImage.getRowBytes() + "B" + loadedImage.getWidth() + " " + loadedImage.getHeight() + "  " + loadedImage.getByteCount());
                                    }
                                    mSkipView.setVisibility(View.VISIBLE);
                                    // The banner's duration in seconds replaces the default count.
                                    // With a duration of 3 the label shows 3S down to 0S, and the
                                    // duration message is due at 3000 ms, near the last tick.
                                    mCountDown = (int) durationTime;
                                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                                    mHandler.sendEmptyMessageDelayed(ACTION_LOADING_IMAGE_SUCCESS, durationTime * 1000);
                                    CopyDescription copyDescription = launchbanner.getCopyDescription();
                                    if(copyDescription != null) {
                                        // keepTime is in milliseconds and is cut to whole seconds;
                                        // the text shows only if the time captured before loading,
                                        // plus that span, is still before the banner's end, so
                                        // keepTime 5000 needs more than five seconds left.
                                        long keepTime = copyDescription.getKeepTime();
                                        long minus = keepTime / 1000L;
                                        nowCalendar.add(Calendar.SECOND, (int)minus);
                                        // The isFinishing check skips updating views once the
                                        // handoff has begun.
                                        if (nowCalendar.before(endCalendar) && !isFinishing()) {
                                            mCoytDescription.setVisibility(View.VISIBLE);
                                            mValueTextView.setText(copyDescription.getText());
                                            mTipTextView.setText(copyDescription.getDesc());
                                            mDateTextView.setText(copyDescription.getInscribe());
                                        }
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    mSkipView.setVisibility(View.VISIBLE);
                                    mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
                                }
                            });
                            return true;
                        }
                    }
                } else {
                    if(SydApp.DEBUG){
                        Log.i(TAG, "showLocalCachedSplash expired");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fetches the current banner list for the next launch. Only the first banner is kept, and it
     * overwrites the saved JSON even when its image is not prefetched.
     */
    private void loadNewSplashIfNecessary() {
        FastJsonRequest<HttpResult<List<LaunchBanner>>> jsRequest = new FastJsonRequest<HttpResult<List<LaunchBanner>>>(
                SydApp.sHost + "1.2/configure/key/android",
                new TypeReference<HttpResult<List<LaunchBanner>>>() {},
                new SydResponseListener<HttpResult<List<LaunchBanner>>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<List<LaunchBanner>> response, int clientData) {
                        // Only a clientData of 0 is handled; any other value leaves the saved
                        // banner unchanged.
                        if (clientData == 0) {
                            List<LaunchBanner> launchBanners = response.getData();
                            if (launchBanners != null && !launchBanners.isEmpty() && launchBanners.size() > 0) {
                                LaunchBanner banner = launchBanners.get(0);
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LauncherActivity.this);
                                sp.edit().putString(KEY_NEW_SPLASH_DATA, JSON.toJSONString(banner)).apply();
                                final String lastImage = getExactImage(banner);
                                if (!TextUtils.isEmpty(lastImage)) {
                                    TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(
                                            Context.TELEPHONY_SERVICE);
                                    final int networkType = mTelephonyManager.getNetworkType();
                                    int networkClass = NetworkUtil.getNetworkClass(networkType);
                                    int connectType = NetworkUtil.getConnectedType(getApplicationContext());
                                    if(SydApp.DEBUG){
                                        Log.d(TAG, "connectType: " + NetworkUtil.getNetworkTypeName(connectType));
                                        Log.d(TAG, "networkType: " + NetworkUtil.getMobileNetworkTypeName(networkType));
                                        Log.d(TAG, "networkClass: " + NetworkUtil.getNetworkClassName(networkClass));
                                    }
                                    // Prefetch only on Wi-Fi, or on a 3G/4G class connection when
                                    // the banner allows it; otherwise the image stays uncached and
                                    // the next launch falls back to the default splash.
                                    if (NetworkUtil.getConnectedType(getApplicationContext()) == ConnectivityManager.TYPE_WIFI
                                            || (NetworkUtil.is3g4g(networkClass) && banner.isDownloadUnder3g4g())) {
                                        Log.d(TAG, "load new image: " + lastImage);
                                        // The listener ignores the result; the only later use of
                                        // this image in the activity is the disk-cache lookup in
                                        // showLocalCachedSplash.
                                        ImageLoader.getInstance().loadImage(lastImage, mDisplayImageOptions, new SimpleImageLoadingListener() {

                                        });
                                    }
                                }
                            }
                        }
                    }
                }, null) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("key", "startPageImages");
                return param;
            }
        };
        jsRequest.enqueue();
    }

    /**
     * Picks the banner image for the ratio nearest the device's height/width. The ratio and each
     * distance are truncated to two decimals, and ties go to the earlier ratio, from 1.3 up. For
     * 1920x1080, 1.7777 becomes 1.77 and the distances truncate to 0.47, 0.16, 0.11 and 0.00, so
     * getImage177 wins; for 1280x800 the ratio 1.6 gives 0.00 against 1.6 and getImage16 is
     * chosen.
     */
    private String getExactImage(LaunchBanner banner) {
        double h2w13;
        double h2w16;
        double h2w166;
        double h2w177;
        String lastImage = "";
        try{
            double height = SydApp.sScreenHeight;
            double width = SydApp.sScreenWidth;
            // A zero screen width makes the quotient infinite or NaN, which BigDecimal rejects
            // with an exception; the catch then leaves the result empty.
            double h2w = new BigDecimal(height/width).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            h2w13 = new BigDecimal(Math.abs(h2w - SCREEN_ASPECT_RATIO_13)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            h2w16 = new BigDecimal(Math.abs(h2w - SCREEN_ASPECT_RATIO_16)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            h2w166 = new BigDecimal(Math.abs(h2w - SCREEN_ASPECT_RATIO_166)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            h2w177 = new BigDecimal(Math.abs(h2w - SCREEN_ASPECT_RATIO_177)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            double last = Math.min(Math.min(Math.min(h2w13, h2w16), h2w166), h2w177);
            if(last == h2w13){
                lastImage = banner.getImage13();
            } else if(last == h2w16){
                lastImage = banner.getImage16();
            } else if(last == h2w166){
                lastImage = banner.getImage166();
            } else if(last == h2w177){
                lastImage = banner.getImage177();
            }
            if(SydApp.DEBUG){
                Log.i(TAG, "SydApp.sScreenHeight=" + SydApp.sScreenHeight + " SydApp.sScreenWidth="+ SydApp.sScreenWidth + " height / width " + (height/width)
                        + " h2w=" + h2w + " h2w13=" + h2w13 + " h2w16=" + h2w16
                        + " h2w166=" + h2w166 + " h2w177=" + h2w177 + " last=" + last + " lastImage=" + lastImage);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Any empty pick, from a ratio with no image or a caught exception, falls back to the
        // banner's generic image, which may itself be empty.
        if(TextUtils.isEmpty(lastImage)){
            lastImage = banner.getImage();
        }
        return lastImage;
    }
}
