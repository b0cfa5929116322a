/*
 * Settings screen with a message-push switch, an About link and a version check. onCreate compares
 * the running version with the stored "new_version": if it is newer the red dot shows, otherwise
 * both update flags are cleared. Tapping check-version posts to version/check. mCheckVersion,
 * guarded by mCheckLock, stops overlapping requests and is cleared by both the success and the
 * error callback. A newer version is written to preferences and opens DownloadDialogActivity.
 * After either callback, the red dot follows the stored "need_to_update" flag.
 */
package com.ralriren.investment.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.VersionEntity;
import com.ralriren.investment.android.service.DownloadService;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingsActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    private SwitchCompat mMsgPushSwitch;

    private View mRedDot;
    private View mVersionLayout;
    /**
     * A single Toast is created with empty text and reused for every version message; each use
     * sets its text and duration first.
     */
    private Toast mVersionToast;
    private ProgressBar mProgressBar;
    private TextView mVersionHint;

    private final Object mCheckLock = new Object();
    /**
     * True while a version request is in flight. onClick sets it after enqueueing, and both
     * callbacks clear it under mCheckLock.
     */
    private boolean mCheckVersion = false;
    private SharedPreferences mSP;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.settings);

        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        // Push stays on until the user turns it off.
        boolean msgPush = mSP.getBoolean("msg_push", true);

        findViewById(R.id.msg_push).setOnClickListener(this);
        mMsgPushSwitch = (SwitchCompat) findViewById(R.id.msg_push_switch);
        mMsgPushSwitch.setChecked(msgPush);
        // Each change is saved at once, whether it comes from a tap on the switch or from
        // setChecked in onClick.
        mMsgPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSP.edit().putBoolean("msg_push", isChecked).apply();
            }
        });

        findViewById(R.id.about).setOnClickListener(this);

        findViewById(R.id.check_version).setOnClickListener(this);
        mRedDot = findViewById(R.id.red_dot);

        mVersionLayout = findViewById(R.id.version_layout);
        mVersionHint = (TextView) findViewById(R.id.version_hint);
        mVersionHint.setText(getString(R.string.current_version, SydApp.sVersionName));

        // Same preferences as mSP, looked up again.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String newVersion = sp.getString("new_version", "");
        // When the stored version is not newer, both update flags are cleared. The callbacks of
        // checkVersion then read "need_to_update" as false until a check finds a newer version.
        boolean hasNewVersion = AppHelper.hasNewVersion(SydApp.sVersionName, newVersion);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_push:
                // setChecked fires the listener above, which already saves; the next line writes
                // the same value again.
                mMsgPushSwitch.setChecked(!mMsgPushSwitch.isChecked());
                mSP.edit().putBoolean("msg_push", mMsgPushSwitch.isChecked()).apply();
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutAppActivity.class));
                break;
            case R.id.check_version:
                // Every tap shows the spinner and hides the version row, but a request is sent
                // only when none is in flight. A second tap during a check just keeps the spinner.
                synchronized (mCheckLock) {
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

    /**
     * Sends the running version name and code plus fixed identifiers. The two callbacks restore
     * the row and spinner and reset mCheckVersion.
     */
    private void checkVersion() {

        String jsonDataUrl = SydApp.sHost + "version/check";
        FastJsonRequest<HttpResult<VersionEntity>> dataRequest = new FastJsonRequest<HttpResult<VersionEntity>>
                (jsonDataUrl,
                        new TypeReference<HttpResult<VersionEntity>>() {
                        }, new SydResponseListener<HttpResult<VersionEntity>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<VersionEntity> response, int errorCode) {
                        // The flag is cleared and the spinner hidden before the outcome is
                        // examined, so the next tap can check again.
                        synchronized (mCheckLock) {
                            mCheckVersion = false;
                            mProgressBar.setVisibility(View.GONE);
                        }

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);

                        if (errorCode == 0) {
                            VersionEntity ve = response.getData();
                            if (ve.isNewVersion()) {
                                // Stores everything the download flow reads later, with the apk
                                // name derived from the version by DownloadService.getNewApkName.
                                sp.edit()
                                        .putBoolean("need_to_update", true)
                                        .putBoolean("force_to_update", ve.isForce())
                                        .putString("new_version", ve.getVersion())
                                        .putString("new_version_url", ve.getUrl())
                                        .putString("new_version_description", ve.getDescription())
                                        .putString("new_version_apk_name", DownloadService
                                                .getNewApkName(ve.getVersion()))
                                        .apply();
                                Intent intent = new Intent(SettingsActivity.this, DownloadDialogActivity.class);
                                // Set on the entity before it is put into the extra, so the dialog
                                // receives it as false.
                                ve.setShowIgnore(false);
                                intent.putExtra("param_dialog_config", ve);
                                // The dialog activity is started with FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                mRedDot.setVisibility(View.VISIBLE);
                            } else {
                                sp.edit()
                                        .putBoolean("need_to_update", false)
                                        .putBoolean("force_to_update", false)
                                        .apply();
                                mVersionToast.setText(R.string.no_new_version);
                                mVersionToast.setDuration(Toast.LENGTH_SHORT);
                                mVersionToast.show();
                                mRedDot.setVisibility(View.GONE);
                            }

                        } else {
                            // A non-zero error code shows the same text as a network failure and
                            // leaves the stored flags untouched.
                            mVersionToast.setText(R.string.internet_exception);
                            mVersionToast.setDuration(Toast.LENGTH_SHORT);
                            mVersionToast.show();
                        }

                        mVersionLayout.setVisibility(View.VISIBLE);
                        // Reads the flag instead of the branch taken, so after a non-zero error
                        // code the dot keeps its earlier stored state.
                        if (sp.getBoolean("need_to_update", false)) {
                            mRedDot.setVisibility(View.VISIBLE);
                        } else {
                            mRedDot.setVisibility(View.GONE);
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // A failed request also releases the guard, restores the row and
                                // sets the red dot from the stored flag.
                                synchronized (mCheckLock) {
                                    mCheckVersion = false;
                                }
                                mVersionToast.setText(R.string.internet_exception);
                                mVersionToast.setDuration(Toast.LENGTH_SHORT);
                                mVersionToast.show();
                                mProgressBar.setVisibility(View.GONE);
                                mVersionLayout.setVisibility(View.VISIBLE);
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                                        (SettingsActivity.this);
                                if (sp.getBoolean("need_to_update", false)) {
                                    mRedDot.setVisibility(View.VISIBLE);
                                } else {
                                    mRedDot.setVisibility(View.GONE);
                                }
                            }

                        }) {
                    @Override
                    public Map<String, String> getParams() {

                        // Builds a fresh map instead of calling super. appId 1000 and promotionId
                        // 1 are constants.
                        Map<String, String> params = new HashMap<>();
                        params.put("version", SydApp.sVersionName);
                        params.put("versionCode", String.valueOf(SydApp.sVersionCode));
                        params.put("appType", "android");
                        params.put("appId", String.valueOf(1000));
                        params.put("appName", SettingsActivity.this.getPackageName());
                        params.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
                        params.put("promotionId", String.valueOf(1));

                        return params;
                    }

                };

        dataRequest.enqueue();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the action_settings item before the default preparation runs.
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
