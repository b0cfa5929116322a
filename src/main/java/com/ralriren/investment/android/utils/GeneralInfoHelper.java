package com.ralriren.investment.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;

import java.util.UUID;

/**
 * Application-wide information read once in {@link #init(Application)}: package, version, names,
 * screen size and a device id. Getters return defaults ("" or 0) until init runs.
 */
public final class GeneralInfoHelper {
    private static final String TAG = GeneralInfoHelper.class.getSimpleName();
    private static final String SP_COLUMN_DEVICE_ID = "general_device_id";

    private static Context sContext;
    private static boolean sInit;
    private static String sPackageName = "";
    private static String sVersionName = "";
    private static int sVersionCode;
    private static String sAppName = "";
    private static String sApplicationLabel = "";
    private static String sDeviceId = "";
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sStatusBarHeight;

    private GeneralInfoHelper() {
    }

    /**
     * Must follow SpHelper.initSharedPreferences: the first-run flag is read from there and kept
     * for the whole process, even after SydApp clears the stored flag.
     */
    public static void init(Application application) {
        sContext = application.getApplicationContext();
        sInit = SpHelper.getDefaultSharedPreferences() == null || SpHelper.isInit();
        sPackageName = application.getPackageName();
        PackageManager pm = application.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(sPackageName, 0);
            sVersionName = info.versionName == null ? "" : info.versionName;
            sVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        CharSequence label = pm.getApplicationLabel(application.getApplicationInfo());
        sApplicationLabel = label == null ? "" : label.toString();
        sAppName = application.getString(R.string.app_name);
        Resources resources = application.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        sStatusBarHeight = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        sDeviceId = readDeviceId(application);
    }

    /**
     * ANDROID_ID when the system gives one; otherwise a random id made once and kept in the
     * default preferences, so it stays the same across launches.
     */
    private static String readDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        id = sp.getString(SP_COLUMN_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(SP_COLUMN_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * True on the first launch after install (the stored init flag was still unset at init).
     */
    public static boolean isInit() {
        return sInit;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    public static String getAppName() {
        return sAppName;
    }

    public static String getApplicationLabel() {
        return sApplicationLabel;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static int getStatusBarHeight() {
        return sStatusBarHeight;
    }

    /**
     * Screen height less the status bar.
     */
    public static int getAvailableHeight() {
        return sScreenHeight - sStatusBarHeight;
    }

    public static ViewConfiguration getViewConfiguration() {
        return ViewConfiguration.get(sContext);
    }
}
