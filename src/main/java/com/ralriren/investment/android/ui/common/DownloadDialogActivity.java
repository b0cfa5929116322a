/*
 * Shows an update prompt for the version described by a VersionEntity passed in the launching
 * intent, and starts DownloadService once storage write permission is granted. onCreate reads the
 * config and builds the UpdateDialog. Its update button asks for the permission, and the outcome
 * arrives in the OnPermissionCheckListener callbacks below, which either finish the activity or
 * show the prompt again. A forced update cannot be ignored, and after the permission outcome it
 * also calls AppHelper.startLauncher. showUpdateDialog pauses PopupManager and the overridden
 * finish resumes it.
 */
package com.ralriren.investment.android.ui.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.component.permission.OnPermissionCheckListener;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.component.screenshot.ScreenshotHelper;
import com.ralriren.investment.android.entity.app.VersionEntity;
import com.ralriren.investment.android.service.DownloadService;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.UpdateHelper;
import com.ralriren.investment.android.widget.UpdateDialog;

public class DownloadDialogActivity extends CommonBaseActivity implements OnPermissionCheckListener {

    /**
     * True from onResume until onPause, so any code holding the class can tell whether this prompt
     * is in the foreground.
     */
    public static boolean sIsShowing = false;

    private static final String TAG = DownloadDialogActivity.class.getSimpleName();

    /**
     * Intent extra key for the VersionEntity parcelable; without it mDialogConfig stays null and
     * no dialog is ever built.
     */
    public static final String PARAM_DIALOG_CONFIG = "param_dialog_config";

    private VersionEntity mDialogConfig;

    private UpdateDialog mUpdateDialog;

    /**
     * Set only by makeHintDialog; onResume and takeScreenshot check it to see whether the
     * permission explanation is on screen.
     */
    private AlertDialog mHintDialog;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDialogConfig = intent.getParcelableExtra(PARAM_DIALOG_CONFIG);
            // The dialog is already built here, so the onResume that follows finds it showing and
            // does not build a second one.
            showUpdateDialog();
        }
    }

    @Override
    public boolean isNeedCheckVersion() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sIsShowing = true;
        // A download that is already running makes this prompt pointless, so the activity closes
        // before showing anything.
        if (DownloadService.isDownloading()) {
            finish();
            return;
        }
        // Acts only when neither dialog is visible, for example after returning from the settings
        // screen. With write permission the prompt is shown again. Without it, a forced update
        // still shows the prompt, while an optional one closes the activity.
        if (mDialogConfig != null && !isUpdateDialogShowing() && !isHintDialogShowing()) {
            if (AppHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showUpdateDialog();
            } else {
                if (mDialogConfig.isForce()) {
                    showUpdateDialog();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sIsShowing = false;
    }

    private boolean isUpdateDialogShowing() {
        return mUpdateDialog != null && mUpdateDialog.isShowing();
    }

    private boolean isHintDialogShowing() {
        return mHintDialog != null && mHintDialog.isShowing();
    }

    /**
     * Builds a new UpdateDialog on each call, replacing mUpdateDialog, and registers this activity
     * for the storage permission result before the dialog can trigger a request.
     */
    private void showUpdateDialog() {
        if (mDialogConfig != null) {
            putOnPermissionCheckListener(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DownloadDialogActivity.this);
            mUpdateDialog = new UpdateDialog(this);
            // The ignore checkbox appears only for optional updates whose config allows it.
            if (mDialogConfig.isForce() || !mDialogConfig.isShowIgnore()) {
                mUpdateDialog.setIgnoreVisibility(View.GONE);
            }
            mUpdateDialog.setUpdateTitle(mDialogConfig.getTitle());
            mUpdateDialog.setUpdateContent(mDialogConfig.getDescription());
            mUpdateDialog.setVersionName("v" + mDialogConfig.getVersion());

            if (!mDialogConfig.isForce()) {
                mUpdateDialog.setButtonVisible(true, true);
                mUpdateDialog.OnIgnoreCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking the box stores the offered version under "ignored_version";
                        // unchecking stores the installed version name instead. For example, with
                        // 2.1.0 offered and 2.0.0 installed, it writes 2.1.0 and then 2.0.0. The
                        // main button stays disabled while the box is checked.
                        sp.edit()
                                .putString("ignored_version",
                                        isChecked ? mDialogConfig.getVersion() : GeneralInfoHelper.getVersionName())
                                .apply();
                        mUpdateDialog.setMajorEnable(!isChecked);
                    }
                });
            } else {
                mUpdateDialog.setButtonVisible(false, true);
            }

            mUpdateDialog.setOnUpdateDialogClickListener(new UpdateDialog.OnUpdateDialogClickListener() {
                @Override
                public void onUpdate() {
                    // The result returns through onPermissionGranted, onPermissionDenied or
                    // makeHintDialog of this activity, as registered in showUpdateDialog.
                    permissionRequest(DownloadDialogActivity.this,
                            3,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            // Other popups are held back while the update dialog is up; finish resumes them.
            PopupManager.getManager().pause();
            mUpdateDialog.show();
        }
    }

    /**
     * Captures the window of a visible dialog, preferring the update dialog over the hint dialog,
     * and otherwise captures the activity's own decor view.
     */
    public static Bitmap takeScreenshot(DownloadDialogActivity activity) {
        Dialog dialog = null;
        if (activity.mUpdateDialog != null && activity.mUpdateDialog.isShowing()) {
            dialog = activity.mUpdateDialog;
        } else if (activity.mHintDialog != null && activity.mHintDialog.isShowing()) {
            dialog = activity.mHintDialog;
        }
        return dialog == null ? ScreenshotHelper.takeScreenshot(
                activity.getWindow().getDecorView()) : ScreenshotHelper.takeScreenshot(
                dialog.getWindow().getDecorView());
    }

    @Override
    public void finish() {
        // Resumes the popups paused in showUpdateDialog. The dialogs are dismissed first so their
        // windows do not outlive the activity.
        PopupManager.getManager().resume();
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        if (mHintDialog != null && mHintDialog.isShowing()) {
            mHintDialog.dismiss();
        }
        super.finish();
    }

    @Override
    public void onPermissionGranted(Activity activity, String permission) {
        // Tells the service to download through the download-manager action, passing the URL and
        // version from the config.
        Intent intent = makeDownloadIntent(mDialogConfig.getUrl(), mDialogConfig.getVersion());
        startService(intent);
        if (mDialogConfig.isForce()) {
            AppHelper.startLauncher(this);
        }
        finish();
    }

    /**
     * The file name joins a fixed prefix, the version and ".apk"; version 2.1.0 gives a name
     * ending in "2.1.0.apk".
     */
    private Intent makeDownloadIntent(String url, String version) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("download_with_download_manager");
        intent.putExtra("url", url);
        intent.putExtra("version", version);
        intent.putExtra("file_name", "investco" + version + ".apk");
        return intent;
    }

    /**
     * A denial ends the prompt like a grant but without the download: a forced update still goes
     * to the launcher, and the activity then finishes.
     */
    @Override
    public void onPermissionDenied(Activity activity, String permission) {
        if (mDialogConfig.isForce()) {
            AppHelper.startLauncher(this);
        }
        finish();
    }

    @Override
    public AlertDialog makeHintDialog(Activity activity, String permission) {
        mHintDialog = new AlertDialog.Builder(activity)
            .setMessage(getString(R.string.sdcard_permission_request))
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancelling sends a forced update back to the prompt, since it cannot be
                    // skipped, and closes an optional one.
                    if (mDialogConfig.isForce()) {
                        showUpdateDialog();
                    } else {
                        finish();
                    }
                }
            })
            .setPositiveButton(R.string.set_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Opens this app's details page in system settings, where the user can grant
                    // the permission by hand. On return, onResume re-checks: a granted permission
                    // brings the prompt back, and without it an optional update closes.
                    startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
                }
            })
        .show();
        return mHintDialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another start with "is_finish" set to true runs a fresh version check and closes this
        // prompt. Without that extra the new intent is ignored, including any new config it
        // carries.
        boolean isFinish = intent.getBooleanExtra("is_finish", false);
        if (isFinish) {
            UpdateHelper.getInstance().checkVersion(this);
            finish();
        }
    }
}
