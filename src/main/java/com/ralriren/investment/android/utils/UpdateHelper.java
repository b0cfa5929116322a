/*
 * Tracks whether an app update is forced and drives the update prompts. init() creates a single
 * instance that caches a force-update flag read from shared preferences. A preference listener
 * keeps that flag current while the version check goes on. checkVersion starts a network check in
 * DownloadService. When the update is forced, it shows a waiting dialog or the
 * DownloadDialogActivity prompt. notifyDownloadHint reacts to the DOWN_ERROR and DOWN_REPEART
 * notices.
 */
package com.ralriren.investment.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.entity.app.VersionEntity;
import com.ralriren.investment.android.service.DownloadService;
import com.ralriren.investment.android.ui.common.DownloadDialogActivity;

/**
 * 版本更新辅助类
 */
public class UpdateHelper {

    public static final int DOWN_ERROR = 0x1;
    public static final int DOWN_REPEART = 0x2;
    /**
     * Stays null until init() runs, so getInstance() returns null before then.
     */
    private static UpdateHelper sUpdateHelper;

    /**
     * SharedPreference更改监听器
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // A change to any listed update key recomputes mForceUpdate. Changes to other keys are
        // ignored.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("new_version".equals(key) || "need_to_update".equals(key) ||
                    "new_version_apk_name".equals(key) || "new_version_url".equals(key) ||
                    "new_version_description".equals(key) || "new_version_title".equals(key) ||
                    "ignored_version".equals(key) || "force_to_update".equals(key)) {
                mForceUpdate = forceUpdateLocalCheck();
            }
        }
    };

    /**
     * 是否需要强制更新
     */
    private boolean mForceUpdate;

    /**
     * 是否检测过版本更新
     */
    private boolean mIsCheckVersion;

    private AlertDialog mDownloadingHintDialog;

    private UpdateHelper() {
        // Reads preferences at construction, so the default preferences must be reachable before
        // init().
        mForceUpdate = forceUpdateLocalCheck();
        mIsCheckVersion = false;
    }

    public static void init() {
        if (sUpdateHelper == null) {
            sUpdateHelper = new UpdateHelper();
        }
    }

    public static UpdateHelper getInstance() {
        return sUpdateHelper;
    }

    /**
     * 检查应用版本更新
     */
    public void checkVersion(Context context) {
        // Before any check is recorded, this registers for preference changes so the force flag
        // follows what the network check stores, then starts that check.
        if (!isHasCheckVersion()) {
            SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
            sp.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
            checkVersionFromNet(context);
        }
        // A forced update prompts the user and also rechecks, and the listener stays registered.
        if (isHasCheckVersion() && isForceUpdate()) {
            forceUpdate2Hint(context);
            checkVersionFromNet(context);
        }
        // Once a check is done and the update is not forced, the flag no longer needs to follow
        // preference changes.
        if (isHasCheckVersion() && !isForceUpdate()) {
            SpHelper.getDefaultSharedPreferences().
                    unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }
    }

    /**
     * 从网络检测版本更新
     */
    private void checkVersionFromNet(Context context) {
        Intent versionIntent = new Intent(context, DownloadService.class);
        versionIntent.setAction("check_version");
        versionIntent.putExtra("show_dialog", true);
        context.startService(versionIntent);
    }

    /**
     * 更新前提示
     * 强制更新提示
     */
    public void forceUpdate2Hint(Context context) {
        // While a download is running, only the waiting dialog is shown instead of another prompt.
        if (DownloadService.isDownloading()) {
            showDownloadingDialog(context);
        } else {
            SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
            Intent updateIntent = new Intent(context, DownloadDialogActivity.class);
            // The prompt's content comes from the new_version_* preferences, each defaulting to an
            // empty string. force is always set to true here.
            VersionEntity config = new VersionEntity();
            config.setTitle(sp.getString("new_version_title", ""));
            config.setDescription(sp.getString("new_version_description", ""));
            config.setUrl(sp.getString("new_version_url", ""));
            config.setForce(true);
            config.setVersion(sp.getString("new_version", ""));
            updateIntent.putExtra("param_dialog_config", config);
            // NEW_TASK lets startActivity work when context is not an Activity. CLEAR_TOP clears
            // any activities above an existing DownloadDialogActivity in that task.
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(updateIntent);
        }
    }

    private void showDownloadingDialog(final Context context) {
        // Keeps one waiting dialog. A new one is built only when none exists or the last one is no
        // longer showing.
        if (mDownloadingHintDialog == null || !mDownloadingHintDialog.isShowing()) {
            PopupManager.getManager().pause();
            SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
            // The dialog can't be cancelled, so the user can leave it only through confirm, which
            // goes to the launcher. The message falls back to 新 when no version is stored.
            mDownloadingHintDialog = new AlertDialog.Builder(context)
                    .setMessage(sp.getString("new_version", "新") + "版正在下载，请稍后！")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppHelper.startLauncher(context);
                        }
                    }).setCancelable(false)
                    .create();
            mDownloadingHintDialog.show();
        }
    }

    public void dismissDownloadingDialog() {
        if (mDownloadingHintDialog != null && mDownloadingHintDialog.isShowing()) {
            mDownloadingHintDialog.dismiss();
        }
    }

    /**
     * 版本更新提示
     */
    public void notifyDownloadHint(Context context, int notice) {
        if (notice == DOWN_ERROR) {
            // On a download error, the waiting dialog is closed and the version check runs again,
            // but only if that dialog was showing.
            if (mDownloadingHintDialog != null && mDownloadingHintDialog.isShowing()) {
                mDownloadingHintDialog.dismiss();
                // 启动版本检测
                checkVersion(context);
            }
        } else if (notice == DOWN_REPEART) {
            // A repeated download is acted on only while the prompt activity is showing. It is
            // reopened with is_finish set.
            if (DownloadDialogActivity.sIsShowing) {
                Intent repeatDownloadIntent = new Intent(context, DownloadDialogActivity.class);
                repeatDownloadIntent.putExtra("is_finish", true);
                repeatDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                repeatDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(repeatDownloadIntent);
            }
        }
    }

    /**
     * 本地强制更新检测
     */
    public static boolean forceUpdateLocalCheck() {
        boolean forceUpdate = false;
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        String newVersion = sp.getString("new_version", "");
        // Compares the installed version name with the stored new_version. When the stored version
        // is not newer, the stored need and force flags are cleared, so an update that is already
        // installed no longer reads as forced.
        boolean hasNewVersion = AppHelper.hasNewVersion(GeneralInfoHelper.getVersionName(), newVersion);
        if (hasNewVersion) {
            forceUpdate = sp.getBoolean("force_to_update", false);
        } else {
            sp.edit().putBoolean("need_to_update", false).putBoolean("force_to_update", false).apply();
        }
        return forceUpdate;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public boolean isHasCheckVersion() {
        return mIsCheckVersion;
    }

    public void setIsCheckVersion(boolean isCheckVersion) {
        mIsCheckVersion = isCheckVersion;
    }
}
