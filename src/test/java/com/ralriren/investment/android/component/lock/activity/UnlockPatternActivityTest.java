/*
 * Tests the unlock screen for a logged-in user whose L-shaped pattern is set through the real
 * setting screen before each test. The lock must open when a screen comes back from the
 * background. The right pattern finishes the lock with RESULT_OK and resets the wrong count, while
 * five wrong patterns log the user out and start the login screen. The forgot-pattern dialog
 * accepts only the login password; after that the lock is off, the pattern is cleared and the
 * setting screen opens. Drawing reuses the helpers of SetLockPatternActivityTest.
 */
package com.ralriren.investment.android.component.lock.activity;

import static com.ralriren.investment.android.component.lock.activity.SetLockPatternActivityTest.L_SHAPE;
import static com.ralriren.investment.android.component.lock.activity.SetLockPatternActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.LockPatternUtils;
import com.ralriren.investment.android.component.lock.LockPatternView;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.sc.SecurityCenterActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnlockPatternActivityTest {

    private Application mApp;
    private SharedPreferences mSp;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The seeded user, logged in, with the L-shaped pattern set and the lock on. */
    @Before
    public void lockOn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // LifecycleUtil registers with the first Application only; each test has a new one.
        Field instance = LifecycleUtil.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LifecycleUtil.init(mApp);
        Backend.logIn();
        mSp = PreferenceManager.getDefaultSharedPreferences(mApp);
        // Drawing the same shape twice on the setting screen saves the pattern and turns the lock
        // on, as a user would.
        SetLockPatternActivity set = Robolectric.buildActivity(SetLockPatternActivity.class).setup().get();
        draw((LockPatternView) set.findViewById(R.id.lockPattern), L_SHAPE);
        draw((LockPatternView) set.findViewById(R.id.lockPattern), L_SHAPE);
        assertTrue(mSp.getBoolean("pattern_password_enable", false));
    }

    private UnlockPatternActivity openLock() {
        return Robolectric.buildActivity(UnlockPatternActivity.class).setup().get();
    }

    private static String hint(Activity lock) {
        return ((TextView) lock.findViewById(R.id.hint)).getText().toString();
    }

    @Test
    public void theLockOpensWhenTheAppReturnsAndTheRightPatternUnlocks() {
        // The lock is expected when a screen that was shown goes to the background and returns.
        ActivityController<SecurityCenterActivity> screen =
                Robolectric.buildActivity(SecurityCenterActivity.class).setup();
        Backend.settle();
        // Clears activities started while the screen was being set up, so the next started
        // activity read below is the lock.
        shadowOf(mApp).clearNextStartedActivities();
        screen.pause().stop();
        // Lets one second of main-looper time pass while the app is stopped, before it comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.start().resume();

        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(UnlockPatternActivity.class.getName(), next.getComponent().getClassName());

        // The lock is built from the very intent the app started, so the intent's extras reach it.
        UnlockPatternActivity lock = Robolectric.buildActivity(UnlockPatternActivity.class, next).setup().get();
        assertEquals(mApp.getString(R.string.welcome_to_me, User.getDisplayName()),
                ((TextView) lock.findViewById(R.id.title)).getText().toString());
        draw((LockPatternView) lock.findViewById(R.id.lockPattern), L_SHAPE);

        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // A correct pattern writes the wrong count as 0; the default of -1 would show if nothing
        // was written.
        assertEquals(0, mSp.getInt("wrong_times", -1));
        // After unlocking, the app no longer counts as being in the background.
        assertFalse(LifecycleUtil.sAppIsInBackground);
    }

    @Test
    public void wrongPatternsCountDownAndTheFifthLogsOut() {
        UnlockPatternActivity lock = openLock();
        LockPatternView view = lock.findViewById(R.id.lockPattern);
        // Each of the first four wrong patterns shows the number of tries left, counting 4 down to
        // 1, and the screen stays open.
        for (int left = 4; left >= 1; left--) {
            draw(view, 0, 1, 2, 5);
            assertEquals(lock.getString(R.string.pattern_error_hint, left), hint(lock));
        }
        assertFalse(lock.isFinishing());

        // The fifth wrong pattern logs out, turns the lock off and starts the login screen.
        draw(view, 0, 1, 2, 5);

        assertFalse(User.isLogin());
        // The default of true makes this fail unless the flag was written as false.
        assertFalse(mSp.getBoolean("pattern_password_enable", true));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the forgot-pattern dialog, types the password into its input and presses the positive
     * button, then settles the backend so that the answer to the password check is handled before
     * the caller asserts.
     */
    private void forgotPattern(Activity lock, String password) {
        lock.findViewById(R.id.resetPatternButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ClearableEditText) dialog.findViewById(R.id.amount_input)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
    }

    @Test
    public void forgettingThePatternAsksForTheLoginPassword() {
        UnlockPatternActivity lock = openLock();

        forgotPattern(lock, "not-my-password");
        // A wrong password shows a toast and leaves both the dialog and the lock open.
        assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(lock.isFinishing());

        forgotPattern(lock, Backend.LOGIN_PASSWORD);
        assertTrue(lock.isFinishing());
        assertFalse(mSp.getBoolean("pattern_password_enable", true));
        // The pattern is cleared, so an unrelated pattern passes, and the setting screen opens so
        // a new pattern can be drawn.
        assertTrue(LockPatternUtils.checkPattern(SetLockPatternActivityTest.cells(0, 1, 2, 5)));
        assertEquals(SetLockPatternActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }
}
