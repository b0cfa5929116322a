package com.ralriren.investment.android.common;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.LockPatternUtils;
import com.ralriren.investment.android.component.lock.activity.UnlockPatternActivity;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.Utils;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.CustomInfoHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.IntentHelper;
import com.ralriren.investment.android.utils.ToastBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * App-wide helpers: starting screens, formatting numbers and dates, and small system checks.
 */
public final class AppHelper {

    private static final String TAG = AppHelper.class.getSimpleName();

    private static final String FORMAT_AMOUNT = "#,##0.00";
    private static final String FORMAT_NUMBER = "#,##0";
    private static final String PASSWORD_FILE_NAME = "password.key";
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    private AppHelper() {
    }

    // ---- screens ----

    public static void startWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(context, intent);
    }

    /**
     * Opens what the entity points at (see IntentHelper.getIntent); nothing when it resolves to
     * no screen.
     */
    public static void startActivity(Context context, IntentEntity intentEntity) {
        if (intentEntity == null) {
            return;
        }
        Intent intent = IntentHelper.getIntent(context, intentEntity);
        if (intent != null) {
            startActivity(context, intent);
        }
    }

    /**
     * Starts from any context (a new task outside an activity); a target no app handles gives a
     * toast instead of a crash.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "startActivity: " + intent, e);
            new ToastBuilder(context, "未找到可打开的应用").show();
        }
    }

    /**
     * Back to the main screen, reusing it and closing the screens above it.
     */
    public static Intent makeMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * The main screen in a fresh task, so nothing of the logged-out session stays below it.
     */
    public static Intent makeLogoutIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Leaves the app for the home screen (used while a forced update downloads).
     */
    public static void startLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    /**
     * Opens the dialer with the customer service number.
     */
    public static void call(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + context.getString(R.string.syd_phone)));
        startActivity(context, intent);
    }

    /**
     * Opens this app's page in an app store.
     */
    public static void ratingApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        startActivity(context, intent);
    }

    /**
     * Shows the pattern lock screen when the app comes back to the foreground while a user is
     * logged in and the pattern lock is on.
     */
    public static void checkAndStartLockScreenActivity(Application application) {
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        if (sp != null && LifecycleUtil.sAppIsInBackground && User.isLogin()
                && sp.getBoolean(SpHelper.SP_COLUMN_PATTERN_PASSWORD_ENABLE, false)) {
            Intent intent = new Intent(application, UnlockPatternActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    /**
     * files/gesture.key holds the pattern hash (LockPatternUtils); empty means no pattern.
     */
    public static void createGestureFileIfNotExist(Context context) {
        createFileIfNotExist(LockPatternUtils.getPatternFile(context));
    }

    public static void createPasswordFileIfNotExist(Context context) {
        createFileIfNotExist(new File(context.getFilesDir(), PASSWORD_FILE_NAME));
    }

    private static void createFileIfNotExist(File file) {
        try {
            if (!file.exists() && !file.createNewFile()) {
                Log.w(TAG, "cannot create " + file);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot create " + file, e);
        }
    }

    // ---- formatting ----

    /**
     * Cents as yuan with grouping, cut (not rounded) to the cent: 123456 gives "1,234.56".
     */
    public static String formatAmount(long cents) {
        return getDecimalFormat(FORMAT_AMOUNT).format(BigDecimal.valueOf(cents).movePointLeft(2));
    }

    /**
     * A value in its own unit with grouping and two decimals, cut: 57.819 gives "57.81".
     */
    public static String formatAmount(double amount) {
        return getDecimalFormat(FORMAT_AMOUNT).format(amount);
    }

    /**
     * Whole number with grouping: 1234567 gives "1,234,567".
     */
    public static String formatNumber(long number) {
        return getDecimalFormat(FORMAT_NUMBER).format(number);
    }

    /**
     * Hundredths of a percent as percent with two decimals: 1250 gives "12.50".
     */
    public static String formatPercent(long percent) {
        return getDecimalFormat("0.00").format(BigDecimal.valueOf(percent).movePointLeft(2));
    }

    /**
     * A new DecimalFormat (they are not thread-safe) that cuts instead of rounding.
     */
    public static DecimalFormat getDecimalFormat(String pattern) {
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        return decimalFormat;
    }

    /**
     * A new SimpleDateFormat (they are not thread-safe).
     */
    public static SimpleDateFormat getSdf(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * @return {hours, minutes, seconds} of a duration; 3723000 ms gives {1, 2, 3}
     */
    public static int[] getTimeArray(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return new int[]{(int) (seconds / 3600), (int) (seconds % 3600 / 60), (int) (seconds % 60)};
    }

    /**
     * URL-encodes a form value (UTF-8); null gives "".
     */
    public static String encodeString(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String makeDebugInfo() {
        Context context = GeneralInfoHelper.getContext();
        boolean debuggable = context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return "渠道:" + CustomInfoHelper.getUMengChannel() + "\n"
                + "build:" + GeneralInfoHelper.getVersionCode() + "\n"
                + "版本:" + GeneralInfoHelper.getVersionName() + "\n"
                + "输出log: " + SydApp.DEBUG + "\n"
                + "debuggable: " + debuggable + "\n"
                + "版本类型: " + CustomInfoHelper.getVersionType() + "\n"
                + "构建时间: " + CustomInfoHelper.getAppBuildTime() + "\n"
                + "分支: " + CustomInfoHelper.getAppBranch() + "\n"
                + "提交: " + CustomInfoHelper.getAppCommitId() + "\n"
                + "制造商: " + Build.MANUFACTURER + "\n"
                + "手机型号: " + Build.MODEL + "\n"
                + "安卓版本: " + Build.VERSION.RELEASE;
    }

    // ---- checks ----

    /**
     * True when serverVersion is newer than currentVersion, comparing dot-separated numbers; a
     * version that is not made of numbers never counts as newer.
     */
    public static boolean hasNewVersion(String currentVersion, String serverVersion) {
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        try {
            return Utils.hasNewVersion(currentVersion.trim(), serverVersion.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Meizu's Flyme system (it has a smart bar below the screen).
     */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase(Locale.US).contains("flyme");
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String number) {
        return number != null && PHONE_NUMBER.matcher(number.trim()).matches();
    }

    public static boolean isSupportAccelerometerSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /**
     * Debug and test builds (or a debuggable package) show the web view's debug menu items.
     */
    public static boolean isWebViewInDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                || CustomInfoHelper.isDebugVersion() || CustomInfoHelper.isTestVersion();
    }

    // ---- UI and system ----

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboardManager =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    public static void hideSoftInputFromWindow(Window window) {
        if (window == null) {
            return;
        }
        View view = window.getCurrentFocus();
        if (view == null) {
            view = window.getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) window.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void fullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hides (immersive, comes back on a swipe) or shows the navigation and status bars.
     */
    public static void toggleHideNavigationBar(Activity activity, boolean hide) {
        View decorView = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(hide ? visibility | flags : visibility & ~flags);
    }

    /**
     * The main screens' toolbar shows the logo instead of a title.
     */
    public static void setMainTitleBar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setLogo(R.drawable.logo);
        }
    }

    /**
     * Tells the media scanner about a saved picture so galleries list it.
     */
    @SuppressWarnings("deprecation")
    public static void notifySystemScanImg(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
