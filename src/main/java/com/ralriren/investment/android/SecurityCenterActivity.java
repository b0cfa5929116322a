/*
 * Shows the signed-in user's security settings: nickname, real name, phone, email, protection
 * question, trade password, risk assessment and gesture lock. It reads each value from the default
 * SharedPreferences and masks the sensitive ones before display. fetchSafeCenterData pulls fresh
 * data from the server behind a blocking dialog and has SafeCenterData save it into those
 * preferences. It then calls refreshViews, whose helpers reread the same preferences. Row clicks
 * open the matching settings screens, and onActivityResult and onResume redraw rows on return.
 * Turning the gesture lock on writes pattern_password_enable directly, but turning it off only
 * takes effect after checkPassword confirms the login password with the server.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.activity.SetLockPatternActivity;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.SafeCenterData;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.io.File;
import java.util.Map;

/**
 * 用户安全中心Activity
 */

public class SecurityCenterActivity extends CommonBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Returned by getTag.
     */
    private static final String TAG = SecurityCenterActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * row to redraw from preferences.
     */
    private static final int REQUEST_SET_NICKNAME = 1;

    private static final int REQUEST_CELL_PHONE_AUTHENTICATION = 3;
    private static final int REQUEST_EMAIL_AUTHENTICATION = 4;
    /**
     * onActivityResult has no case for this code; onResume rereads the protection question status
     * on every return instead.
     */
    private static final int REQUEST_PROTECT_QUESTION = 5;
    private static final int REQUEST_COMPLETE_PROFILE = 6;


    private View mRealNameAuthenticationLayout;
    private TextView mNameTextView;
    private View mCompleteProfileLayout;
    private TextView mNameCompleteProfileTextView;
    private TextView mFillUserDataTitleTextView;
    private View mProtectQuestionStatus;
    private View mTradePasswordLayout;
    private View mTradePasswordStatus;

    private View mNicknameLayout;
    private TextView mNicknameTextView;

    private TextView mCellNumberTextView;
    private TextView mEmailTextView;

    /**
     * Two alternative gesture-lock rows, each with its own switch: the disabled row shows while
     * pattern_password_enable is false, the enabled row while it is true. onResume keeps both
     * switches checked to match the stored flag.
     */
    private View mDisabledPatternPassword;
    private SwitchCompat mDisabledSwitch;
    private View mEnabledPatternPassword;
    private SwitchCompat mEnabledSwitch;
    /**
     * Mirrors pattern_trail_visible, which defaults to true when never stored.
     */
    private SwitchCompat mTrailSwitch;
    private View mRiskAssessmentBadge;
    private TextView mRiskAssessmentStatus;

    /**
     * Default SharedPreferences; every display helper reads from it, and fetchSafeCenterData
     * refreshes it through SafeCenterData.
     */
    private SharedPreferences mSP;
    private LayoutInflater mInflater;
    /**
     * Holds the most recently built password dialog so the success path in checkPassword can
     * dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Blocking dialog created once here and reused by every call to fetchSafeCenterData.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment;

    public SecurityCenterActivity() {
        mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_center);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);

        setupTitleBar(R.string.security_center);

        // Must be set before the nickname and switch code below reads preferences.
        mSP = PreferenceManager.getDefaultSharedPreferences(this);

        mRealNameAuthenticationLayout = findViewById(R.id.real_name_authentication_layout);
        mNameTextView = (TextView) findViewById(R.id.name);
        mNameCompleteProfileTextView = (TextView) findViewById(R.id.name_complete_profile);
        findViewById(R.id.modify_login_password).setOnClickListener(this);
        findViewById(R.id.modify_pattern_password).setOnClickListener(this);
        mProtectQuestionStatus = findViewById(R.id.protect_question_status);
        mTradePasswordStatus = findViewById(R.id.trade_password_status);
        mTradePasswordLayout = findViewById(R.id.trade_password_layout);
        mTradePasswordLayout.setOnClickListener(this);
        findViewById(R.id.phone_authentication).setOnClickListener(this);
        mCellNumberTextView = (TextView) findViewById(R.id.cell_number);

        mNicknameLayout = findViewById(R.id.nickname_layout);
        mCompleteProfileLayout = findViewById(R.id.complete_profile_layout);
        mFillUserDataTitleTextView = (TextView)findViewById(R.id.fill_user_data_title);
        mCompleteProfileLayout.setOnClickListener(this);
        mNicknameTextView = (TextView) findViewById(R.id.nickname);
        mNicknameLayout.setOnClickListener(this);

        // nickname_status is true once a nickname has been set; it decides both the shown text and
        // whether the row is clickable.
        boolean mNicknameStatus = mSP.getBoolean("nickname_status", false);
        //如果已经设置过昵称，则显示昵称
        if (mNicknameStatus) {
            mNicknameTextView.setText(mSP.getString("user_phone_nickname", ""));
        }
        //如果已经设置过昵称就不允许再点击改变了
        mNicknameLayout.setEnabled(!mNicknameStatus);

        findViewById(R.id.email_authentication_layout).setOnClickListener(this);
        mEmailTextView = (TextView) findViewById(R.id.email);
        findViewById(R.id.protect_question_layout).setOnClickListener(this);

        mDisabledPatternPassword = findViewById(R.id.pattern_password);
        mDisabledSwitch = (SwitchCompat) findViewById(R.id.pattern_password_switch);
        mEnabledPatternPassword = findViewById(R.id.pattern_password_available_layout);
        mEnabledSwitch = (SwitchCompat) findViewById(R.id.pattern_password_available_switch);
        mTrailSwitch = (SwitchCompat) findViewById(R.id.pattern_trail_visible_switch);
        mRiskAssessmentBadge = findViewById(R.id.risk_assessment_badge);
        mRiskAssessmentStatus = (TextView) findViewById(R.id.risk_assessment_status);
        findViewById(R.id.risk_assessment_layout).setOnClickListener(this);

        mDisabledPatternPassword.setOnClickListener(this);
        mEnabledPatternPassword.setOnClickListener(this);
        // Both lock switches start from the same stored flag. Listeners are attached only after
        // the setChecked calls, so restoring the state does not run onCheckedChanged, which would
        // otherwise open SetLockPatternActivity for a checked disabled switch.
        boolean enable = mSP.getBoolean("pattern_password_enable", false);
        mEnabledSwitch.setChecked(enable);
        mDisabledSwitch.setChecked(enable);
        mTrailSwitch.setChecked(mSP.getBoolean("pattern_trail_visible", true));
        mEnabledSwitch.setOnCheckedChangeListener(this);
        mDisabledSwitch.setOnCheckedChangeListener(this);
        mTrailSwitch.setOnCheckedChangeListener(this);

        // Used by showLoginPasswordDialog to inflate the password input view.
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // 刷新整个页面数据
        refreshViews();
        // refreshViews first draws from cached preferences. The fetch, with no follow-up listener,
        // then syncs them with the server and redraws again on success.
        fetchSafeCenterData(null);
    }

    /**
     * Each helper reads only preferences, so this can run again after any save without extra
     * state.
     */
    private void refreshViews() {
        displayNickname();
        checkRealNameAuthentication();
        displayPhoneNumber();
        displayEmail();
        showProtectQuestionStatus();
        showTradePasswordStatus();
        showRiskAssessmentStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProtectQuestionStatus();
        // Refetches when this page is marked NEED_TO_REFRESH for mPageId, for example after a
        // failed fetch, whose error listener sets that state.
        PageInfo.StateRefresh state = PageReferenceManager.needToRefresh(mPageId);
        if (state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            fetchSafeCenterData(null);
        }
        //条锁按钮状态
        boolean enable = mSP.getBoolean("pattern_password_enable", false);
        // setChecked is only called when the state differs, because a real change fires
        // onCheckedChanged. If the user backed out of SetLockPatternActivity, the flag is still
        // false and the checked disabled switch is reset here; its listener ignores unchecking.
        if (mEnabledSwitch.isChecked() != enable) {
            mEnabledSwitch.setChecked(enable);
        }

        if (mDisabledSwitch.isChecked() != enable) {
            mDisabledSwitch.setChecked(enable);
        }
        //显示条锁
        if (enable) {
            mEnabledPatternPassword.setVisibility(View.VISIBLE);
            mDisabledPatternPassword.setVisibility(View.GONE);
        } else {
            mEnabledPatternPassword.setVisibility(View.GONE);
            mDisabledPatternPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            // Checking the switch in the disabled row only opens SetLockPatternActivity; the flag
            // is not written here, and onResume reads it afterwards to pick the row.
            case R.id.pattern_password_switch:
                if(isChecked) {
                    Intent patternPasswordIntent = new Intent(SecurityCenterActivity.this,
                            SetLockPatternActivity.class);
                    startActivity(patternPasswordIntent);
                }
                break;
            case R.id.pattern_password_available_switch:
                // Checking the enabled row's switch writes the flag as true directly. This is also
                // the path taken when the password dialog is cancelled and the switch is
                // rechecked.
                if(isChecked){
                    mDisabledPatternPassword.setVisibility(View.GONE);
                    mEnabledPatternPassword.setVisibility(View.VISIBLE);
                    //更新本地设置
                    mSP.edit().putBoolean("pattern_password_enable", true).apply();
                }else{
                    // Unchecking asks for the login password only while the flag is still true.
                    // When onResume unchecks the switch because the flag is already false, no
                    // dialog appears.
                    boolean enable = mSP.getBoolean("pattern_password_enable", false);
                    if (enable) {
                        showLoginPasswordDialog();
                    }
                }
                break;
            case R.id.pattern_trail_visible_switch:
                // Stored as-is, with no confirmation step.
                mSP.edit().putBoolean("pattern_trail_visible", isChecked).apply();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            // 未设置过昵称，就应该显示未点击过
            case R.id.nickname_layout:
                // 判断后台是否有更新过。
                if (!mSP.getBoolean("nickname_status", false)) {
                    // The server may already hold a nickname, so the data is synced first. The
                    // listener rechecks the flag after saveAndUpdateUser may have changed it and
                    // only opens SetNickNameActivity if it is still unset. The listener runs only
                    // on errorCode 0, so a failed fetch opens nothing.
                    fetchSafeCenterData(new FinishListener() {
                        @Override
                        public void onFinish() {
                            boolean status = mSP.getBoolean("nickname_status", false);
                            if(!status) {
                                startActivityForResult(
                                        new Intent(SecurityCenterActivity.this,
                                                SetNickNameActivity.class), REQUEST_SET_NICKNAME);
                            }
                        }
                    });
                }
                break;
            case R.id.complete_profile_layout:
                Intent fillUserDataIntent = new Intent(SecurityCenterActivity.this,
                        FillUserDataActivity.class);
                // The just_finish extra is read by FillUserDataActivity. The request code makes
                // onActivityResult redraw the nickname on return.
                fillUserDataIntent.putExtra("just_finish", true);
                startActivityForResult(fillUserDataIntent, REQUEST_COMPLETE_PROFILE);
                break;
            case R.id.phone_authentication:
                startActivityForResult(new Intent(this,PhoneAuthenticationActivity.class),
                        REQUEST_CELL_PHONE_AUTHENTICATION);
                break;
            case R.id.email_authentication_layout:
                // 同步服务端数据 看是否已经设置过
                fetchSafeCenterData(new FinishListener() {
                    @Override
                    public void onFinish() {

                        startActivityForResult(new Intent(SecurityCenterActivity.this,
                                SetEmailAuthenticationActivity.class), REQUEST_EMAIL_AUTHENTICATION);
                    }
                });
                break;
            case R.id.protect_question_layout:
                intent = new Intent(this, SetProtectQuestionActivity.class);
                startActivityForResult(intent, REQUEST_PROTECT_QUESTION);
                break;
            case R.id.risk_assessment_layout:
                intent = new Intent(this, WebViewActivity.class);
                // A risk_count equal to 3 chooses the first page, any other value (including the
                // -1 default) the result page. The same test drives the status text and the badge.
                if(mSP.getInt("risk_count", -1) == 3){
                    intent.putExtra("url", "https://events.example/static/risk/index.html#safecenter");
                }else{
                    intent.putExtra("url", "https://events.example/static/risk/result.html#safecenter");
                }
                startActivity(intent);
                // The badge is hidden at once and risk_show_badge is stored as false, so
                // shouldShowBadge stays false on later redraws. The page is also marked for
                // refresh by class name.
                mRiskAssessmentBadge.setVisibility(View.GONE);
                PageReferenceManager.setRefreshByClassName(SecurityCenterActivity.class.getSimpleName(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                mSP.edit().putBoolean("risk_show_badge", false).apply();
                break;
            case R.id.modify_login_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.trade_password_layout:
                startActivity(new Intent(this, SetTradePasswordActivity.class));
                break;
            case R.id.modify_pattern_password:
                // Opens the same screen as checking the disabled switch, but without touching
                // either switch.
                Intent patternPasswordIntent = new Intent(SecurityCenterActivity.this,
                        SetLockPatternActivity.class);
                startActivity(patternPasswordIntent);
                break;
            default:
                break;
        }
    }

    /**
     * resultCode is ignored. The row is redrawn from preferences whether or not the user saved
     * anything.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SET_NICKNAME:
                //从设置过昵称界面返回
                displayNickname();
                break;
            case REQUEST_COMPLETE_PROFILE:
                //从完善资料界面返回
                displayNickname();
                break;
            case REQUEST_CELL_PHONE_AUTHENTICATION:
                displayPhoneNumber();
                break;
            case REQUEST_EMAIL_AUTHENTICATION:
                displayEmail();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when user_phone_nickname is non-empty. It then prefers the nickname cached on
     * User, falls back to User.getDisplayName, shows the result and writes it back to User so both
     * agree. The row stays clickable only while nickname_status is false.
     */
    private void displayNickname() {
        String nickname = mSP.getString("user_phone_nickname", "");
        if (!"".equals(nickname)) {
            User user = User.getInstance(this);
            if(!TextUtils.isEmpty(user.getNickName())){
                nickname = user.getNickName();
            }else {
                nickname = User.getDisplayName(this);
            }
            mNicknameTextView.setText(nickname);
            boolean mNicknameStatus = mSP.getBoolean("nickname_status", false);
            mNicknameLayout.setEnabled(!mNicknameStatus);
            User.getInstance(this).setNickName(nickname);
        }
    }

    /**
     * Only a status of exactly 3 counts as verified. The name is masked to its first character
     * plus one asterisk per remaining character, so a three-character name shows as its first
     * character followed by two asterisks. An empty stored name leaves the text empty and shows a
     * toast asking the user to log in again.
     */
    private void checkRealNameAuthentication() {
        String realNameStr = "";
            if (mSP.getInt("real_name_authentication_status", -1) == 3) {
                String realName = mSP.getString("real_name", "");
                int length = realName.length();
                if (length > 0) {
                    realNameStr = realName.substring(0, 1);
                    for (int i = 0; i < length - 1; i++) {
                        realNameStr += "*";
                    }
                } else {
                    Toast.makeText(this, "您的实名认证状态有误，请重新登录！", Toast.LENGTH_LONG).show();
                }
                boolean tradePasswordStatus = mSP.getBoolean("trade_password_status", false);
                // With a trade password, the masked name moves to the complete-profile row,
                // retitled as real name. Otherwise it stays in the disabled real-name row. Either
                // way the trade password row shows and the complete-profile row is not clickable.
                if (tradePasswordStatus){
                    mRealNameAuthenticationLayout.setVisibility(View.GONE);
                    mCompleteProfileLayout.setVisibility(View.VISIBLE);
                    mNameCompleteProfileTextView.setText(realNameStr);
                }else {
                    mRealNameAuthenticationLayout.setEnabled(false);
                    mRealNameAuthenticationLayout.setVisibility(View.VISIBLE);
                    mNameTextView.setText(realNameStr);
                    mCompleteProfileLayout.setVisibility(View.GONE);
                }
                mTradePasswordLayout.setVisibility(View.VISIBLE);
                mCompleteProfileLayout.setEnabled(false);
                mFillUserDataTitleTextView.setText(R.string.real_name);
            } else {
                // 显示完善资料的页面
                mRealNameAuthenticationLayout.setVisibility(View.GONE);
                mCompleteProfileLayout.setVisibility(View.VISIBLE);
                mTradePasswordLayout.setVisibility(View.GONE);
                mCompleteProfileLayout.setEnabled(true);
            }
    }

    private void displayPhoneNumber() {
        // The -1 default and any non-positive value leave the text unchanged. Otherwise the number
        // is masked by User.hideName with arguments 3 and 3 and cached on User.
        long cellNumber = mSP.getLong("user_phone_number", -1);
        if (cellNumber > 0) {
            String hiddenCellNumber = User.hideName(String.valueOf(cellNumber), 3, 3);
            mCellNumberTextView.setText(hiddenCellNumber);
            // 缓存该用户的phone number
            User.getInstance(this).setPhoneNumber(cellNumber);
        }
    }

    private void displayEmail() {
        String email = mSP.getString("user_phone_email", "");
        if (!"".equals(email)) {
            // hello@example.com ==> h***o@example.com
            int atIndex = email.lastIndexOf("@");
            String hiddenEmail = email.substring(0, 1)
                    + "***"
                    + email.substring(atIndex - 1, atIndex)
                    + email.substring(atIndex, email.length());
            mEmailTextView.setText(hiddenEmail);
            // 缓存该用户的email
            User.getInstance(this).setEmail(email);
        }
    }

    private void showProtectQuestionStatus() {
        // A null, empty or "-1" question id all count as no protection question set.
        String questionId = mSP.getString("question_id", null);
        if (!TextUtils.isEmpty(questionId) && !"-1".equals(questionId)) {
            mProtectQuestionStatus.setVisibility(View.VISIBLE);
        } else {
            mProtectQuestionStatus.setVisibility(View.GONE);
        }
    }

    private void showTradePasswordStatus() {
        if (mSP.getBoolean("trade_password_status", false)) {
            mTradePasswordStatus.setVisibility(View.VISIBLE);
        } else {
            mTradePasswordStatus.setVisibility(View.GONE);
        }
    }

    /**
     * The status text is the start-assessment string when risk_count is 3, otherwise the stored
     * risk_type, which is empty when missing.
     */
    private void showRiskAssessmentStatus(){
        // 是否显示红点
        mRiskAssessmentBadge.setVisibility(shouldShowBadge() ? View.VISIBLE : View.GONE);
        // 状态
        mRiskAssessmentStatus.setText(mSP.getInt("risk_count", -1)==3 ? getString(R.string.start_risk_assessment) : mSP.getString("risk_type", ""));
    }

    private boolean shouldShowBadge(){
        // All three must hold: risk_show_badge is still true (default true), risk_count equals 3,
        // and SydApp.sVersionCode equals 66.
        return mSP.getBoolean("risk_show_badge", true)
                && mSP.getInt("risk_count", -1) == 3
                && SydApp.sVersionCode == 66;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Each call inflates a fresh view and builds a new dialog stored in dialog, since it is shown
     * again after a wrong password or a network error. Cancel and tapping outside both recheck
     * mEnabledSwitch, so the lock stays on.
     */
    private void showLoginPasswordDialog(){
        View view = mInflater.inflate(R.layout.template_password_input, null);
        final ClearableEditText passwordInput = (ClearableEditText) view.findViewById(R.id.amount_input);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_password_verify_hint)
                .setView(view)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rechecking fires onCheckedChanged, which rewrites
                                // pattern_password_enable as true and restores the enabled row.
                                if(!mEnabledSwitch.isChecked()) {
                                    mEnabledSwitch.setChecked(true);
                                }
                            }
                        })
                .setPositiveButton(R.string.verify,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // AlertDialog closes itself on the button press, so a failed check
                                // has to build a new dialog rather than reuse this one.
                                String password = passwordInput.getText().toString();
                                checkPassword(password);
                            }
                        })
                .setCancelable(true)//点击对话框以外的区域取消对话框
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(!mEnabledSwitch.isChecked()){
                            mEnabledSwitch.setChecked(true);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends the typed password to the server. getParams adds it to whatever parameters the base
     * request supplies. The lock is only switched off after the server answers with errorCode 0.
     */
    private void checkPassword(final String password){
        String jsonDataUrl = "https://passport.example/app/checkPassword";
        new FastJsonRequest<JSONObject>(jsonDataUrl,
                new TypeReference<JSONObject>() {
                }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                // On success the flag is cleared, wrong_times is reset to 0 and wrong_date is set
                // to now. The gesture.key file in the app files directory is deleted, and the rows
                // switch to the disabled layout.
                if( errorCode == 0) {
                    mDisabledPatternPassword.setVisibility(View.VISIBLE);
                    mEnabledPatternPassword.setVisibility(View.GONE);
                    //更新本地设置
                    mSP.edit().putBoolean("pattern_password_enable", false)
                            .putInt("wrong_times", 0)
                            .putLong("wrong_date", System.currentTimeMillis())
                            .apply();
                    //清空本地存储的条锁值
                    File file = new File(getFilesDir().getAbsolutePath() + "/gesture.key");
                    file.delete();

                    LifecycleUtil.sAppIsInBackground = false;

                    Toast t=Toast.makeText(SecurityCenterActivity.this, R.string.pattern_close_hint, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    // Keeps the disabled row's switch matching the cleared flag; its listener
                    // ignores unchecking.
                    if (mDisabledSwitch.isChecked()) {
                        mDisabledSwitch.setChecked(false);
                    }
                    dialog.dismiss();
                }else{
                    // Shows the server's errorMessage and asks again. mEnabledSwitch stays
                    // unchecked until the user verifies or cancels.
                    Toast t = Toast.makeText(SecurityCenterActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    showLoginPasswordDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the dialog is reopened before the toast, so the user can
                // retry.
                showLoginPasswordDialog();
                Toast.makeText(SecurityCenterActivity.this,
                        R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = super.getParams();
                params.put("password", password);
                return params;
            }
        }.enqueue();
    }

    /**
     * Does nothing, and never calls the listener, when User has no login method. Otherwise it
     * marks the page REFRESHING, blocks the UI with the checking message and requests the
     * safe-center data.
     */
    private  void fetchSafeCenterData(final FinishListener finishListener) {
        User user = User.getInstance(this);
        if (user.getWayToLogin() != null) {
            PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            mSimpleBlockedDialogFragment.updateMessage(getText(R.string.checking));
            mSimpleBlockedDialogFragment.show(ft, "block_dialog");
            String url = SydApp.sHost + "account/safecenter";
            new FastJsonRequest<>(url,
                    new TypeReference<HttpResult<SafeCenterData>>() {}, new SydResponseListener<HttpResult<SafeCenterData>>() {

                @Override
                public void onSuccessfulResponse(HttpResult<SafeCenterData> response, int errorCode) {
                    // Marked DONE even when errorCode is non-zero, so onResume will not refetch
                    // after a server-side error.
                    PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                    // dismissAllowingStateLoss avoids an exception when the response arrives after
                    // the activity state has been saved.
                    mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    if (errorCode == 0) {
                        SafeCenterData safeCenterData = response.getData();
                        // Saving must come before refreshViews, because every display helper reads
                        // from the preferences this writes, and the listener then sees the updated
                        // flags.
                        safeCenterData.saveAndUpdateUser(SecurityCenterActivity.this);
                        refreshViews();
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                    } else {
                        // On a server error only the message is shown; the listener is skipped.
                        Toast.makeText(SecurityCenterActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure marks the page NEED_TO_REFRESH, so the next onResume
                    // retries the fetch.
                    PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                    mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                }
            }).enqueue();
        }
    }

    /**
     * Follow-up passed to fetchSafeCenterData. It runs only after a successful fetch has been
     * saved and the views redrawn.
     */
    private interface FinishListener {
        void onFinish();
    }
}
