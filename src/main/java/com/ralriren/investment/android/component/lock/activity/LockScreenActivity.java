/*
 * Abstract base class for the pattern lock screens. It marks the window as secure and finishes as
 * soon as no user is logged in. It also holds the login-password fallback and the shared lock
 * state. showLoginPasswordDialog keeps asking until the input is not empty, then hands the
 * password to the subclass's checkPassword. The subclass reports a rejection back through
 * onPasswordInvalid, which either asks again or clears the user and opens the login screen. The
 * enable flag, wrong-attempt count and time are kept in the default SharedPreferences, and
 * clearAndLogout resets them.
 */
package com.ralriren.investment.android.component.lock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.LockPatternView;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

public abstract class LockScreenActivity extends AppCompatActivity {

    /**
     * Mode of the screen. onPasswordInvalid uses it to decide whether the password dialog it shows
     * again can be dismissed: only in unlock mode.
     */
    protected static final int PATTERN_STATUS_UNLOCK = 1;
    protected static final int PATTERN_STATUS_SET = 2;

    /**
     * Passed through the password dialog to checkPassword, so the subclass knows which request the
     * verified password is for.
     */
    protected static final int ACTION_FORGET_PASSWORD = 1;

    protected int mPatternStatus = PATTERN_STATUS_UNLOCK;

    protected static final int PATTERN_CLEAR_TIMEOUT_MS = 1000;
    /**
     * One blocking dialog per activity instance. Subclasses show it while a password check is
     * running.
     */
    protected SimpleBlockedDialogFragment mBlockedDialogFragment
            = SimpleBlockedDialogFragment.newInstance();

    protected LockPatternView mLockPatternView;

    /**
     * Clears the drawn pattern. It reads mLockPatternView when it runs, so a subclass must set
     * that view before posting it.
     */
    protected Runnable mCancelPatternRunnable = new Runnable() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    protected Resources mResources;
    protected LayoutInflater mInflater;

    public LockScreenActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before any content is set, so the lock screen window gets the secure flag from
        // the start.
        SecureFlagHelper.addSecureFlag(this);
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
    }

    protected abstract void checkPassword(String password, final int action);

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so a logout that happens elsewhere also
        // closes the lock screen.
        if (!User.isLogin()) {
            finish();
        }

    }

    /**
     * With cancelable false, the dialog cannot be dismissed with back or an outside tap, and its
     * cancel button finishes the whole activity. With cancelable true, cancel only closes the
     * dialog.
     */
    protected void showLoginPasswordDialog(final boolean cancelable, final int action) {
        View view = mInflater.inflate(R.layout.template_password_input, null);
        final ClearableEditText passwordInput = (ClearableEditText) view
                .findViewById(R.id.amount_input);
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_password_verify_hint)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!cancelable) {
                            finish();
                        }
                    }
                })
                .setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = passwordInput.getText().toString();
                        // An empty input shows a toast and opens a new dialog with the same
                        // arguments, so the user is asked again until some text is entered.
                        if (TextUtils.isEmpty(password)) {
                            new ToastBuilder("请输入登录密码").setDuration(Toast.LENGTH_LONG).show();
                            showLoginPasswordDialog(cancelable, action);
                        } else {
                            checkPassword(password, action);
                        }
                    }
                })
                .setCancelable(cancelable)
                .show();
    }

    /**
     * errorCode 3 clears the user and goes to login. Any other nonzero code asks for the password
     * again, and that dialog is cancelable only in unlock mode. In both cases the server's
     * errorMessage is shown centered.
     */
    protected void onPasswordInvalid(int action, int errorCode, String errorMessage) {
        if (errorCode == 3) {
            clearAndLogout();
        } else {
            showLoginPasswordDialog(mPatternStatus == PATTERN_STATUS_UNLOCK, action);
        }
        Toast toast = Toast.makeText(LockScreenActivity.this, errorMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * All three values go into one editor and are written with apply, which saves them
     * asynchronously. wrong_date always records the current time, even when the count is being
     * reset to 0.
     */
    protected void saveLockPatternState(boolean enable, int wrongTimes) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LockScreenActivity.this);
        sp.edit().putBoolean("pattern_password_enable", enable)
                .putInt("wrong_times", wrongTimes)
                .putLong("wrong_date", System.currentTimeMillis())
                .apply();
    }

    protected void clearAndLogout() {
        //清除App数据
        User.clearUser(LockScreenActivity.this);
        // Cleared before the login screen starts, next to the user data being removed.
        LifecycleUtil.sAppIsInBackground = false;

        saveLockPatternState(false, 0);
        logout();
    }

    /**
     * Starts LoginActivity with back_to_main set, then finishes this screen so back cannot return
     * to it.
     */
    protected void logout() {
        Intent intent = new Intent(LockScreenActivity.this, LoginActivity.class);
        intent.putExtra("back_to_main", true);
        startActivity(intent);
        finish();
    }

    /**
     * @param show whether show trail or not(the lock pattern when you click), true show, false unshow.
     */
    protected void showTrail(boolean show) {
        // Both settings follow one flag. True gives haptic feedback and a visible trail; false
        // turns feedback off and turns stealth mode on.
        mLockPatternView.setTactileFeedbackEnabled(show);
        mLockPatternView.setInStealthMode(!show);
    }
}
