/*
 * Shows the pattern lock screen and checks each drawn pattern with LockPatternUtils.checkPattern.
 * Failures are counted in the default SharedPreferences under "wrong_times", so the
 * remaining-attempts hint survives restarts. The count starts over on a new calendar day:
 * isSameDay compares today with the stored "wrong_date", and both onResume and a failed attempt
 * reset the count when the day differs. A correct pattern finishes with RESULT_OK, and the fifth
 * stored failure calls clearAndLogout. The two buttons lead either to a password check through
 * checkPassword or to a confirmed logout that clears the user and the stored pattern.
 */
package com.ralriren.investment.android.component.lock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.lock.KeyguardScreenCallback;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.LockPatternUtils;
import com.ralriren.investment.android.component.lock.LockPatternView;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class UnlockPatternActivity extends LockScreenActivity implements View.OnClickListener {

    private static final String TAG = UnlockPatternActivity.class.getSimpleName();
    /**
     * Attempt limit read from resources. It is only used to show the remaining count in the hint,
     * as the limit minus wrongTimes.
     */
    public int mPatternMaxAttemptTimes;
    private Animation mShakeAnimation;
    protected TextView mResetPatternButton;
    protected TextView mLoginOtherWaysButton;
    protected TextView mTitleTextView;
    protected TextView mHintTextView;
    /**
     * Every method of the anonymous implementation below is empty or returns false, so the
     * keyguardDone and reportSuccessfulUnlockAttempt calls made on success have no effect here.
     */
    protected KeyguardScreenCallback mKeyguardScreenCallback;

    public UnlockPatternActivity() {
        // Touches Hack.class only when PatchVerifier.PREVENT_VERIFY is set, and swallows any
        // Throwable so construction cannot fail at this step.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_pattern);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mPatternStatus = 1;
        mPatternMaxAttemptTimes = mResources.getInteger(R.integer.pattern_max_attempt_times);
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        mResetPatternButton = (TextView) findViewById(R.id.resetPatternButton);
        mLoginOtherWaysButton = (TextView) findViewById(R.id.loginOtherWaysButton);
        mResetPatternButton.setOnClickListener(this);
        mLoginOtherWaysButton.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mHintTextView = (TextView) findViewById(R.id.hint);
        // Restores the hint from the persisted count. For example, a limit of 5 with 2 stored
        // failures formats the hint with 3; with no stored failures the hint stays empty.
        int wrongTimes = sp.getInt("wrong_times", 0);
        if (wrongTimes > 0) {
            mHintTextView.setText(mResources.getString(
                    R.string.pattern_error_hint, (mPatternMaxAttemptTimes - wrongTimes)));
        } else {
            mHintTextView.setText("");
        }
        mLockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        // The trail is visible by default when the preference has never been written.
        showTrail(sp.getBoolean("pattern_trail_visible", true));
        mKeyguardScreenCallback = new KeyguardScreenCallback() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void goToLockScreen() {
            }

            @Override
            public void goToUnlockScreen() {
            }

            @Override
            public void forgotPattern(boolean isForgotten) {
            }

            @Override
            public boolean isVerifyUnlockOnly() {
                return false;
            }

            @Override
            public void reportFailedUnlockAttempt() {
            }

            @Override
            public void reportSuccessfulUnlockAttempt() {
            }

            @Override
            public boolean doesFallbackUnlockScreenExist() {
                return false;
            }

            @Override
            public void pokeWakelock() {
            }

            @Override
            public void pokeWakelock(int millis) {
            }

            @Override
            public void keyguardDone(boolean authenticated) {
            }
        };
        // The listener is attached last because onPatternDetected uses mKeyguardScreenCallback,
        // mHintTextView and mShakeAnimation, all of which must already be set.
        mLockPatternView.setOnPatternListener(new UnlockPatternListener());
    }

    /**
     * Left empty so the back key cannot dismiss the lock screen.
     */
    @Override
    public void onBackPressed() {
    }

    private class UnlockPatternListener implements LockPatternView.OnPatternListener {

        private UnlockPatternListener() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public void onPatternStart() {
            // Cancels a clear still pending from the previous wrong attempt, so it cannot fire
            // while a new pattern is being drawn.
            mLockPatternView.removeCallbacks(mCancelPatternRunnable);
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UnlockPatternActivity.this);
            int wrongTimes = sp.getInt("wrong_times", 0);
            // The count is incremented before the check, but only the failure path uses the new
            // value; success stores 0 instead.
            wrongTimes++;
            if (LockPatternUtils.checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                mKeyguardScreenCallback.keyguardDone(true);
                mKeyguardScreenCallback.reportSuccessfulUnlockAttempt();
                saveLockPatternState(true, 0);
                setResult(RESULT_OK);
                finish();
                LifecycleUtil.sAppIsInBackground = false;
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // A failure on a new day counts as the first. For example, a count of 3 left from
                // an earlier day is stored as 1, not 4.
                if (!isSameDay(System.currentTimeMillis())) {
                    wrongTimes = 1;
                }
                saveLockPatternState(true, wrongTimes);
                // Keeps the wrong pattern on screen for one second before mCancelPatternRunnable
                // runs.
                mLockPatternView.postDelayed(mCancelPatternRunnable, 1000);
                // Logout happens only when the stored count equals exactly 5. Otherwise the hint
                // shows the limit minus the count (limit 5, count 3 gives 2) and shakes.
                if (wrongTimes == 5) {
                    clearAndLogout();
                } else {
                    mHintTextView.setText(mResources.getString(
                            R.string.pattern_error_hint, (mPatternMaxAttemptTimes - wrongTimes)));
                    mHintTextView.startAnimation(mShakeAnimation);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleTextView.setText(mResources.getString(R.string.welcome_to_me, User.getDisplayName()));
        // Reopening the screen on a later day clears the failure count before any attempt is made.
        if (!isSameDay(System.currentTimeMillis())) {
            saveLockPatternState(true, 0);
        }
    }

    /**
     * 判断当前时间与上次密码输入错误的时间是否为同一天
     *
     * @param now 当前时间
     */
    private boolean isSameDay(long now) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing "wrong_date" reads as 0, the epoch, so any current time falls on a later day
        // and the method returns false.
        long wrongDate = sp.getLong("wrong_date", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(wrongDate);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Returns true whenever now's date is on or before the stored date, not only when the two
        // are equal. For example, now on day 2 against a stored day 1 of the same month fails
        // nowDay <= lastDay and gives false.
        return (nowYear <= lastYear) && (nowYear != lastYear || nowMonth <= lastMonth)
                && (nowYear != lastYear || nowMonth != lastMonth || nowDay <= lastDay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetPatternButton:
                // Type 1 tells checkPassword to discard the pattern and open
                // SetLockPatternActivity once the password is accepted.
                showLoginPasswordDialog(true, 1);
                break;
            case R.id.loginOtherWaysButton:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.logout_dialog_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {
                                    }
                                }
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, the user is cleared, the pattern is disabled,
                                // temp_user_id is set to "-1" and gesture.key is deleted, all
                                // before logout runs.
                                User.clearUser(UnlockPatternActivity.this);
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UnlockPatternActivity.this);
                                sp.edit().putBoolean("pattern_password_enable", false)
                                        .putString("temp_user_id", "-1")
                                        .apply();
                                File keyFile = new File(
                                        UnlockPatternActivity.this.getFilesDir(),
                                        "gesture.key");
                                keyFile.delete();
                                logout();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * 效验密码
     *
     * @param type     第一次效验还是第二次效验
     */
    @Override
    public void checkPassword(String password, final int type) {
        // The blocking dialog is shown before the request is queued and is dismissed in both the
        // success and server-error callbacks.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://passport.lender.example/app/checkPassword",
                new TypeReference<JSONObject>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }
                }, new SimpleCallback<JSONObject>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }

                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        // An errorCode of 0 means the password was accepted. A non-zero code is
                        // passed with errorMessage to onPasswordInvalid, and any type other than 1
                        // does nothing on success except dismiss the dialog.
                        int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            if (type == 1) {
                                File keyFile = new File(getFilesDir(), "gesture.key");
                                keyFile.delete();
                                saveLockPatternState(false, 0);
                                LifecycleUtil.sAppIsInBackground = false;
                                UnlockPatternActivity.this.startActivity(new Intent(UnlockPatternActivity.this, SetLockPatternActivity.class));
                                finish();
                            }
                        } else {
                            onPasswordInvalid(type, errorCode, response.getString("errorMessage"));
                        }
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        // A server error reopens the password dialog with the same type so the
                        // user can retry.
                        showLoginPasswordDialog(true, type);
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                })
                .addParameter("password", password)
                .enqueue();
    }
}
