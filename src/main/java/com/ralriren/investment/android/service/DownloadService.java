/*
 * Runs two jobs in one started service and stops itself once neither job is active. A version
 * check sends the app's version data to the server through RequestHelper; onVersionChecked then
 * writes the update keys through SpHelper and may open DownloadDialogActivity. A download enqueues
 * the APK with DownloadManager and keeps its id in the static sDownloadId. The receiver registered
 * in onCreate matches the completion broadcast to that id, and onDownloadFinished either opens the
 * installer or reports an error through UpdateHelper. mChecking and sDownloadId together decide
 * when stopIfIdle ends the service.
 */
package com.ralriren.investment.android.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.app.VersionEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.common.DownloadDialogActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.UpdateHelper;

import java.io.File;

/**
 * Update service. "check_version" asks the server for a newer version, stores the answer in the
 * update preferences and, with extra show_dialog, opens the update dialog (unless the user
 * ignored that version). "download_with_download_manager" downloads the APK (extras url, version,
 * file_name) with the system DownloadManager and opens the installer when it is done.
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    public static final String ACTION_CHECK_VERSION = "check_version";
    public static final String ACTION_DOWNLOAD_WITH_DOWNLOAD_MANAGER = "download_with_download_manager";

    /**
     * Given to DownloadManager and to the installer intent, so the system treats the file as an
     * Android package.
     */
    private static final String MIME_APK = "application/vnd.android.package-archive";

    /**
     * Id of the running DownloadManager download, -1 when none runs.
     */
    private static volatile long sDownloadId = -1;

    /**
     * True from the start of a version check until its callback runs; it blocks a second
     * concurrent check and keeps stopIfIdle from stopping the service while a request is out.
     */
    private boolean mChecking;

    /**
     * Registered for the whole life of the service; completion broadcasts are filtered by id, so
     * only the download stored in sDownloadId is handled.
     */
    private final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // -1 is both the missing-extra default and the idle marker, so it is excluded first; a
            // completion whose id no longer matches sDownloadId is ignored.
            if (id != -1 && id == sDownloadId) {
                onDownloadFinished(id);
            }
        }
    };

    /**
     * Any throwable from touching Hack.class is swallowed, so construction never fails on it.
     */
    public DownloadService() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Static, so every caller reads the same state: true between enqueue and the completion
     * broadcast or an enqueue failure.
     */
    public static boolean isDownloading() {
        return sDownloadId != -1;
    }

    /**
     * The APK file name of a version, e.g. "3.2.0" gives "investco3.2.0.apk".
     */
    public static String getNewApkName(String version) {
        return "investco" + version + ".apk";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onStartCommand, so the receiver is always in place before this
        // instance enqueues a download.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mDownloadReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated like an unknown action and only tries to stop the service.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_CHECK_VERSION.equals(action)) {
            checkVersion(intent.getBooleanExtra("show_dialog", false));
        } else if (ACTION_DOWNLOAD_WITH_DOWNLOAD_MANAGER.equals(action)) {
            download(intent.getStringExtra("url"), intent.getStringExtra("version"),
                    intent.getStringExtra("file_name"));
        } else {
            stopIfIdle();
        }
        // Not sticky: after the system kills the process the service is not restarted with a null
        // intent, so an interrupted check is not redone.
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        // Both jobs must be finished, because stopping while a download is pending would
        // unregister the completion receiver.
        if (!mChecking && !isDownloading()) {
            stopSelf();
        }
    }

    private void checkVersion(final boolean showDialog) {
        // A check already in flight absorbs the new request, including its show_dialog flag.
        if (mChecking) {
            return;
        }
        mChecking = true;
        RequestHelper.getRequest("https://app.company.example/app/version/check",
                new TypeReference<HttpResult<VersionEntity>>() {
                },
                new SimpleCallback<HttpResult<VersionEntity>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<VersionEntity> response) {
                        mChecking = false;
                        // SimpleCallback has already run processErrorCode for a non-zero code;
                        // only a zero code with data updates the preferences and marks the check
                        // as done in UpdateHelper.
                        if (response.getErrorCode() == 0 && response.getData() != null) {
                            if (UpdateHelper.getInstance() != null) {
                                UpdateHelper.getInstance().setIsCheckVersion(true);
                            }
                            onVersionChecked(response.getData(), showDialog);
                        }
                        stopIfIdle();
                    }

                    @Override
                    public void onServerError() {
                        // A failed exchange leaves the stored update keys as they were.
                        mChecking = false;
                        stopIfIdle();
                    }
                })
                .addParameter("version", GeneralInfoHelper.getVersionName())
                .addParameter("versionCode", String.valueOf(GeneralInfoHelper.getVersionCode()))
                .addParameter("appType", "android")
                .addParameter("appId", String.valueOf(1000))
                .addParameter("appName", getPackageName())
                .addParameter("sdkInt", String.valueOf(Build.VERSION.SDK_INT))
                .addParameter("promotionId", String.valueOf(1))
                .enqueue();
    }

    /**
     * Stores the update keys the update helper and the settings screen read; a version the user
     * chose to ignore opens no dialog unless it is forced.
     */
    private void onVersionChecked(VersionEntity versionEntity, boolean showDialog) {
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        // Not a newer version: both flags are cleared so their readers see no pending update, and
        // the other version keys keep their old values.
        if (!versionEntity.isNewVersion()) {
            sp.edit().putBoolean(SpHelper.SP_COLUMN_NEED_TO_UPDATE, false)
                    .putBoolean(SpHelper.SP_COLUMN_FORCE_TO_UPDATE, false)
                    .apply();
            return;
        }
        String version = versionEntity.getVersion();
        // All keys go into one apply, so a reader never sees the need-update flag without its
        // version data.
        sp.edit().putBoolean(SpHelper.SP_COLUMN_NEED_TO_UPDATE, true)
                .putBoolean(SpHelper.SP_COLUMN_FORCE_TO_UPDATE, versionEntity.isForce())
                .putString(SpHelper.SP_COLUMN_NEW_VERSION, version)
                .putString(SpHelper.SP_COLUMN_NEW_VERSION_URL, versionEntity.getUrl())
                .putString(SpHelper.SP_COLUMN_NEW_VERSION_TITLE, versionEntity.getTitle())
                .putString(SpHelper.SP_COLUMN_NEW_VERSION_DESCRIPTION, versionEntity.getDescription())
                .putString(SpHelper.SP_COLUMN_NEW_VERSION_APK_NAME, getNewApkName(version))
                .apply();
        // A null-safe string compare: when no ignored version is stored, no version counts as
        // ignored.
        boolean ignored = TextUtils.equals(version,
                sp.getString(SpHelper.SP_COLUMN_IGNORED_VERSION, null));
        // Example: show_dialog true, no download running and version 3.2.0 ignored and not forced
        // gives no dialog; the same with isForce true shows it. A running download always
        // suppresses it.
        if (showDialog && !isDownloading() && (versionEntity.isForce() || !ignored)) {
            Intent intent = new Intent(this, DownloadDialogActivity.class);
            intent.putExtra("param_dialog_config", versionEntity);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP clears
            // activities above an existing DownloadDialogActivity instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void download(String url, String version, String fileName) {
        // Only one APK download runs at a time; a repeated request is answered with UpdateHelper's
        // DOWN_REPEART hint.
        if (isDownloading()) {
            if (UpdateHelper.getInstance() != null) {
                UpdateHelper.getInstance().notifyDownloadHint(this, UpdateHelper.DOWN_REPEART);
            }
            return;
        }
        // Without a file_name extra the name follows the version, e.g. 3.2.0 gives
        // investco3.2.0.apk.
        if (TextUtils.isEmpty(fileName)) {
            fileName = getNewApkName(version);
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        try {
            // A file left over from an earlier download is removed first so the new download lands
            // on the expected name; a failed delete is only logged.
            File old = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), fileName);
            if (old.exists() && !old.delete()) {
                Log.w(TAG, "cannot delete " + old);
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setMimeType(MIME_APK);
            request.setTitle(GeneralInfoHelper.getApplicationLabel() + " " + version);
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // sDownloadId is set only after enqueue returns, so the receiver matches exactly this
            // request.
            sDownloadId = downloadManager.enqueue(request);
        } catch (RuntimeException e) {
            // Any runtime exception while building or enqueueing the request resets the id,
            // reports DOWN_ERROR and lets the service stop.
            Log.w(TAG, "download " + url, e);
            sDownloadId = -1;
            if (UpdateHelper.getInstance() != null) {
                UpdateHelper.getInstance().notifyDownloadHint(this, UpdateHelper.DOWN_ERROR);
            }
            stopIfIdle();
        }
    }

    /**
     * A finished APK opens in the installer; a failed download lets the update helper start
     * over.
     */
    private void onDownloadFinished(long id) {
        // Cleared first, so isDownloading is false in every branch below and stopIfIdle can end
        // the service.
        sDownloadId = -1;
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Starts as failed, so a null cursor or a missing row takes the error branch.
        int status = DownloadManager.STATUS_FAILED;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }
        // The uri is asked for only after a successful status, and a null uri is also treated as
        // failure.
        Uri apk = status == DownloadManager.STATUS_SUCCESSFUL
                ? downloadManager.getUriForDownloadedFile(id) : null;
        if (apk != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, MIME_APK);
            // GRANT_READ_URI_PERMISSION lets the installer read the content uri that
            // DownloadManager returned.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } else if (UpdateHelper.getInstance() != null) {
            UpdateHelper.getInstance().notifyDownloadHint(this, UpdateHelper.DOWN_ERROR);
        }
        stopIfIdle();
    }
}
