/*
 * Settings screen with a message-push switch, an about link and a manual version check. The push
 * choice is kept under "msg_push" in the default shared preferences and defaults to true. The
 * version check shows a spinner and sends the app's version details to the server; when a newer
 * version exists, it stores the update details in preferences and opens DownloadDialogActivity.
 * The red dot follows the stored "need_to_update" flag, and mCheckVersion, guarded by mCheckLock,
 * keeps a second request from starting while one is pending.
 */
package com.ralriren.investment.android.ui.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.app.VersionEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.service.DownloadService;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.about.AboutAppActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;

public class SettingsActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    private View mVersionLayout;
    private ProgressBar mProgressBar;
    /**
     * One toast, created in onCreate with empty text, is reused for every version message, so each
     * new message replaces the text of the same toast.
     */
    private Toast mVersionToast;
    private View mRedDot;
    private SharedPreferences mSP;
    /**
     * True from the moment a check request is enqueued until either callback clears it.
     */
    private boolean mCheckVersion;
    private final Object mCheckLock = new Object();
    private SwitchCompat mMsgPushSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        boolean msgPush = mSP.getBoolean("msg_push", true);
        findViewById(R.id.msg_push).setOnClickListener(this);
        mMsgPushSwitch = (SwitchCompat) findViewById(R.id.msg_push_switch);
        // The listener is attached after setChecked, so loading the stored value does not write it
        // back.
        mMsgPushSwitch.setChecked(msgPush);
        mMsgPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                mSP.edit().putBoolean("msg_push", isChecked).apply();
            }
        });
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.check_version).setOnClickListener(this);

        mRedDot = findViewById(R.id.red_dot);
        mVersionLayout = findViewById(R.id.version_layout);
        TextView versionHintView = (TextView) findViewById(R.id.version_hint);
        versionHintView.setText(
                getString(R.string.current_version, GeneralInfoHelper.getVersionName()));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String newVersion = sp.getString("new_version", "");
        // If an earlier check stored a new_version that hasNewVersion reports as newer than the
        // installed version name, the dot shows. Otherwise both update flags are reset, so a stale
        // earlier result no longer marks an update as needed.
        boolean hasNewVersion =
                AppHelper.hasNewVersion(GeneralInfoHelper.getVersionName(), newVersion);
        if (hasNewVersion) {
            mRedDot.setVisibility(View.VISIBLE);
        } else {
            sp.edit()
                    .putBoolean("need_to_update", false)
                    .putBoolean("force_to_update", false)
                    .apply();
        }
        mProgressBar = (ProgressBar) findViewById(R.id.version_progress);
        mVersionToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.settings);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_push:
                // Tapping the row flips the switch, and setChecked fires the change listener; the
                // explicit put stores the same new value, so the preference always matches the
                // switch.
                mMsgPushSwitch.setChecked(!mMsgPushSwitch.isChecked());
                mSP.edit().putBoolean("msg_push", mMsgPushSwitch.isChecked())
                        .apply();
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutAppActivity.class));
                break;
            case R.id.check_version:
                synchronized (mCheckLock) {
                    // The spinner and the hidden version row are set on every tap, but a request
                    // is enqueued only when none is pending. A repeated tap just keeps the spinner
                    // shown until the pending response arrives.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mVersionLayout.setVisibility(View.GONE);
                    if (!mCheckVersion) {
                        checkVersion();
                        mCheckVersion = true;
                    }
                }
                break;
        }
    }

    private void checkVersion() {
        String url = "https://app.company.example/app/version/check";
        RequestHelper
                .getRequest(url,
                        new TypeReference<HttpResult<VersionEntity>>() {
                        },
                        new SimpleCallback<HttpResult<VersionEntity>>() {
                            @Override
                            public void onResponseSuccessful(HttpResult<VersionEntity> response) {
                                // Clearing the flag first lets the next tap start a fresh check,
                                // whatever this response contains.
                                synchronized (mCheckLock) {
                                    mCheckVersion = false;
                                    mProgressBar.setVisibility(View.GONE);
                                }
                                SharedPreferences sp = PreferenceManager
                                        .getDefaultSharedPreferences(SettingsActivity.this);
                                if (response.getErrorCode() == 0) {
                                    VersionEntity versionEntity = response.getData();
                                    if (versionEntity.isNewVersion()) {
                                        // Stores everything the update flow reads: whether to
                                        // update, whether the update is forced, the new version
                                        // name, the download URL, the description and the APK name
                                        // derived from that version.
                                        sp.edit()
                                                .putBoolean("need_to_update", true)
                                                .putBoolean("force_to_update",
                                                        versionEntity.isForce())
                                                .putString("new_version",
                                                        versionEntity.getVersion())
                                                .putString("new_version_url",
                                                        versionEntity.getUrl())
                                                .putString("new_version_description",
                                                        versionEntity.getDescription())
                                                .putString("new_version_apk_name",
                                                        DownloadService.getNewApkName(
                                                                versionEntity.getVersion()))
                                                .apply();
                                        Intent intent = new Intent(SettingsActivity.this,
                                                DownloadDialogActivity.class);
                                        // Cleared before the entity is placed in the intent, so
                                        // the dialog opened from a manual check receives it as
                                        // false.
                                        versionEntity.setShowIgnore(false);
                                        intent.putExtra("param_dialog_config",
                                                versionEntity);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        mRedDot.setVisibility(View.VISIBLE);
                                    } else {
                                        // When the server reports no newer version, both flags are
                                        // reset, so the red-dot check below hides the dot.
                                        sp.edit().putBoolean("need_to_update",
                                                false)
                                                .putBoolean("force_to_update",
                                                        false)
                                                .apply();
                                        mVersionToast.setText(
                                                R.string.no_new_version);
                                        mVersionToast.setDuration(Toast.LENGTH_SHORT);
                                        mVersionToast.show();
                                        mRedDot.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A non-zero error code leaves the stored flags untouched and
                                    // only reports a network error.
                                    mVersionToast.setText(
                                            R.string.internet_exception);
                                    mVersionToast.setDuration(Toast.LENGTH_SHORT);
                                    mVersionToast.show();
                                }

                                mVersionLayout.setVisibility(View.VISIBLE);

                                // apply() has already updated the in-memory values, so this reads
                                // the flag just stored; after an error code it reflects the last
                                // stored state.
                                if (sp.getBoolean("need_to_update", false)) {
                                    mRedDot.setVisibility(View.VISIBLE);
                                } else {
                                    mRedDot.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onServerError() {
                                // Unlike the success path, nothing is written to preferences here:
                                // the spinner is hidden and the red dot is recomputed from the
                                // stored flag.
                                synchronized (mCheckLock) {
                                    mCheckVersion = false;
                                }

                                mVersionToast.setText(R.string.internet_exception);
                                mVersionToast.setDuration(Toast.LENGTH_SHORT);
                                mVersionToast.show();

                                mProgressBar.setVisibility(View.GONE);

                                mVersionLayout.setVisibility(View.VISIBLE);

                                SharedPreferences sp =
                                        PreferenceManager.getDefaultSharedPreferences(
                                                SettingsActivity.this);
                                if (sp.getBoolean("need_to_update", false)) {
                                    mRedDot.setVisibility(View.VISIBLE);
                                } else {
                                    mRedDot.setVisibility(View.GONE);
                                }
                            }
                        })
                .addParameter("version", GeneralInfoHelper.getVersionName())
                .addParameter("versionCode", String.valueOf(
                        GeneralInfoHelper.getVersionCode()))
                .addParameter("appType", "android")
                .addParameter("appId", String.valueOf(1000))
                .addParameter("appName", getPackageName())
                .addParameter("sdkInt", String.valueOf(Build.VERSION.SDK_INT))
                .addParameter("promotionId", String.valueOf(1))
                .enqueue();
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // The settings action is hidden on this screen before the base class prepares the rest of
        // the menu.
        menu.findItem(R.id.action_settings).setVisible(false);
        super.prepareOptionsMenu(menu);
    }
}
