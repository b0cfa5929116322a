/*
 * Sets up process-wide state when the app starts: storage paths, a shared Volley queue, image
 * loaders, patch injection, push and social SDK registration. Loading the class builds the
 * ralriren, temp and pic directory paths under the external storage root and creates them.
 * attachBaseContext installs MultiDex before onCreate runs. onCreate must initialize the
 * preference and info helpers before initAppInfo and initRequestQueue, which read from them. It
 * stores the context and derived values in public static fields that other code reads through
 * SydApp.
 */
package com.ralriren.investment.android;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.Patcher;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.LockPatternUtils;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.patch.InjectTool;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.CustomInfoHelper;
import com.ralriren.investment.android.utils.FontCache;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.IOUtil;
import com.ralriren.investment.android.utils.ShortcutsHelper;
import com.ralriren.investment.android.utils.UpdateHelper;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SydApp extends Application {

    public static final String TAG = SydApp.class.getSimpleName();

    public static final boolean DEBUG = false;

    private static final String ASSET_EXTRA_HACK_LIB = "lib/hack.dex";

    /**
     * Each path ends in a separator, so callers can append a file name directly.
     */
    public static final String ROOT_DIR_PATH; // sd根路径
    public static final String TEMP_DIR_PATH; // 临时路径
    public static final String PIC_DIR_PATH; // 临时的图片路径

    static {
        // Computed once at class load; for example, a root of /storage/emulated/0 gives
        // ROOT_DIR_PATH /storage/emulated/0/ralriren/.
        String sdRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        ROOT_DIR_PATH = sdRootPath + "ralriren/";
        TEMP_DIR_PATH = sdRootPath + "ralriren/temp/";
        PIC_DIR_PATH = sdRootPath + "ralriren/pic/";

        // The parent directory is created first, so the order holds even if makeDirIfNotExist
        // creates only one level.
        IOUtil.makeDirIfNotExist(ROOT_DIR_PATH);
        IOUtil.makeDirIfNotExist(TEMP_DIR_PATH);
        IOUtil.makeDirIfNotExist(PIC_DIR_PATH);
    }


    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String MOBILE_MD5_SIGN = "YOUR_MOBILE_MD5_SIGN";

    /**
     * Assigned in regToWx during onCreate and null until then.
     */
    public static Tencent sTencent;

    /**
     * Java system property with a base url (e.g. http://127.0.0.1:8080/app/) that replaces
     * Url.HOST_FOX as sHost; every request then goes to its scheme, host and port.
     */
    public static final String HOST_PROPERTY = "syd.host";

    public static String sHost = Url.HOST_FOX;
    /**
     * The shared Volley queue, null until initRequestQueue runs in onCreate.
     */
    public static RequestQueue sRequestQueue;
    public static DisplayImageOptions sDisplayImageOptions;
    public static String sVersionName;
    public static int sVersionCode;
    public static int sScreenWidth;
    public static int sScreenHeight;
    public static String sUMengChannel;
    public static String sAppName;
    public static String sApplicationLabel;
    public static boolean sDebuggable;
    public static File sPatchConfigFile;

    /**
     * Holds the Application itself, assigned in initAppInfo, so getContext returns null before
     * onCreate gets there.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These three helpers must be initialized before initAppInfo, which reads version, screen
        // size and channel from them.
        SpHelper.initSharedPreferences(this);
        GeneralInfoHelper.init(this);
        CustomInfoHelper.init(this);
        initAppInfo();
        initRequestQueue();

        FontCache.init(getAssets());

        InjectTool.setDebuggable(false);
        // InjectTool.init gets the channel and the asset path of the extra dex; its boolean result
        // decides whether patches are injected and queried.
        boolean useHack = InjectTool.init(this, CustomInfoHelper.getUMengChannel(), ASSET_EXTRA_HACK_LIB,
                new Patcher());

        if (useHack) {
            InjectTool.injectPatch(this);
            InjectTool.queryPatch();
        }
        LifecycleUtil.init(this);

        BitmapUtil.initPicasso(this);
        // One option set that caches in memory and on disk is kept in sDisplayImageOptions and
        // also becomes ImageLoader's default, so loads without their own options use it.
        sDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(sDisplayImageOptions).build());
        installLeakCanary();

        ShortcutsHelper.addAllShortcuts();

        MobclickAgent.openActivityDurationTrack(false);

        JPushInterface.setDebugMode(false);
        // 初始化JPush
        JPushInterface.init(this);
        setDefaultNotification4JPush();

        if (GeneralInfoHelper.isInit()) {
            SpHelper.setInit(false);
        }

        // The three BusinessHelper refreshes run only when User.isLogin() is true.
        if (User.isLogin()) {
            BusinessHelper.refreshSafeCenter();
            BusinessHelper.fetchProtocolAuthenticationStatus();
            BusinessHelper.fetchHxbProtocolAuthenticationStatus();
        }
        // bindPush runs whether or not a user is logged in.
        bindPush();

        regToWx();

        AppHelper.createGestureFileIfNotExist(this);
        AppHelper.createPasswordFileIfNotExist(this);

        // LockPatternUtils is constructed on a separate thread, so its constructor's work stays
        // off the main thread; the instance itself is dropped.
        new Thread(){
            @Override
            public void run() {
                new LockPatternUtils(SydApp.this);
            }
        }.start();

        UpdateHelper.init();
    }

    private void initAppInfo() {
        // sContext is assigned first, so getContext works for anything that runs after
        // initAppInfo.
        sContext = this;
        sVersionName = GeneralInfoHelper.getVersionName();
        sVersionCode = GeneralInfoHelper.getVersionCode();
        sScreenWidth = GeneralInfoHelper.getScreenWidth();
        sScreenHeight = GeneralInfoHelper.getScreenHeight();
        sUMengChannel = CustomInfoHelper.getUMengChannel();
        sAppName = getString(R.string.app_name);
        sApplicationLabel = getApplicationInfo().loadLabel(getPackageManager()).toString();
        // The installed application's flags are tested, so sDebuggable follows the manifest's
        // debuggable setting rather than the DEBUG constant.
        sDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Constructing a File only builds the path inside the internal files directory; nothing is
        // created on disk here.
        sPatchConfigFile = new File(getFilesDir(), "patches.xml");
    }

    /**
     * With the syd.host property set, sHost is its value and the queue's stack rewrites each url
     * through RequestHelper.mapUrl; without it the queue is Volley's default.
     */
    private void initRequestQueue() {
        String host = System.getProperty(HOST_PROPERTY);
        sHost = host != null ? host : Url.HOST_FOX;
        // A null stack argument lets Volley choose its own default stack.
        sRequestQueue = Volley.newRequestQueue(this, host == null ? null : new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return RequestHelper.mapUrl(originalUrl);
            }
        }));
    }

    private void regToWx() {
        // The third argument turns on signature checking; a failed registration is only logged,
        // and startup goes on.
        IWXAPI mApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        if (!mApi.registerApp(WX_APP_ID)) {
            Log.e(TAG, "wx registerApp failed!");
        }
        // Tencent.createInstance runs whatever the result of the registration above.
        sTencent = Tencent.createInstance(QQ_APP_ID, this);
    }

    private void setDefaultNotification4JPush() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        // API 21 and above get their own small icon drawable; lower versions use the older one.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.statusBarDrawable = R.drawable.notification_small_icon_new;
        } else {
            builder.statusBarDrawable = R.drawable.notification_small_icon;
        }

        // Notifications cancel themselves when tapped and use the device's default sound,
        // vibration and lights.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS;

        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    private void bindPush() {
        // A positive stored user id gives the alias T_<id>, e.g. user 42 gives T_42; zero or a
        // negative id falls back to T_ plus the device id.
        if (SpHelper.getUserId() > 0) {
            BusinessHelper.bindJpush(this, "T_" + SpHelper.getUserId(), true);
        } else {
            BusinessHelper.bindJpush(this, "T_" + GeneralInfoHelper.getDeviceId(), true);
        }
    }

    private void installLeakCanary() {
        // Returning early inside LeakCanary's analyzer process keeps install from running in that
        // separate process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the rest of
        // startup.
        MultiDex.install(this);
    }
}
