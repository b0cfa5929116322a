/*
 * Drives two ways a user gets logged out, using Robolectric activities and the Backend helper,
 * which is started once for the class and stopped after it. One test saves a user whose token the
 * server rejects, makes a request from the security login screen and answers the dialog that
 * follows. The other logs in, opens the pattern lock screen and chooses to log in another way.
 * Both check that the stored user is gone and which screen is started next.
 */
package com.ralriren.investment.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.lock.activity.UnlockPatternActivity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.passport.SecurityLoginConfirmActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Session expiry (a 302 reply) and the lock screen's logout. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppCompatActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void expiredSessionShowsTheDialogClearsTheUserAndGoesToMain() {
        // The saved user carries a token the backend is expected not to know, so the next
        // authenticated request is the one that reports the expired session.
        User stale = new User();
        stale.setId(100001);
        stale.setName("demo_lender");
        stale.setToken("token-the-server-no-longer-knows");
        stale.save(RuntimeEnvironment.getApplication());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityLoginConfirmActivity.class)
                .putExtra("keycode", "https://passport.lendco.example/connect/barcode?key=1");
        SecurityLoginConfirmActivity screen =
                Robolectric.buildActivity(SecurityLoginConfirmActivity.class, intent).setup().get();
        screen.findViewById(R.id.ok_button).performClick();
        // Backend.settle runs before the dialog is looked up, because the dialog is only expected
        // once the reply to the confirm click has been handled.
        Backend.settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的登录状态已经过期，请重新登录",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog button posts, the logout and the start
        // of the next screen, before either is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(User.isLogin());
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockScreenLogoutClearsTheUserAndOpensLoginBackToMain() {
        Backend.logIn();
        // Intents started earlier, such as any from logging in, are cleared so that
        // getNextStartedActivity returns the one the lock screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        UnlockPatternActivity lock = Robolectric.buildActivity(UnlockPatternActivity.class).setup().get();
        lock.findViewById(R.id.loginOtherWaysButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(User.isLogin());
        assertTrue(lock.isFinishing());
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent must carry back_to_main set to true; a missing extra reads as the false
        // default and fails the check.
        assertTrue(next.getBooleanExtra("back_to_main", false));
    }
}
