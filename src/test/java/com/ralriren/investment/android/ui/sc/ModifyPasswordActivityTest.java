/*
 * Tests changing the login password through the security center against the stub backend, which is
 * started once for the class, so a changed password stays in effect for later tests. The submit
 * helper opens the center, follows its row to the modify screen, fills the three fields and
 * presses commit. The tests then read the latest toast, dialog or finishing state. A user is
 * logged in before each test, and a test that changes the password must set it back before it
 * ends.
 */
package com.ralriren.investment.android.ui.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    /**
     * Differs from Backend.LOGIN_PASSWORD, so a login that succeeds with it proves the server took
     * the change.
     */
    private static final String NEW_PASSWORD = "New@2018pw";

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void logIn() {
        Backend.logIn();
    }

    /**
     * Takes the same route a user does, from the center's row to ModifyPasswordActivity, so the
     * intent the screen gets is the one the center builds. It returns the screen so callers can
     * check whether it finished.
     */
    private static ModifyPasswordActivity submit(String old, String neu, String again) {
        SecurityCenterActivity center = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        // Lets the center's own requests be answered before its row is clicked.
        Backend.settle();
        center.findViewById(R.id.modify_login_password).performClick();
        // The modify screen is built from the intent the click started, not from a fresh Intent.
        Intent intent = shadowOf(center).getNextStartedActivity();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
        ((ClearableEditText) modify.findViewById(R.id.old_password)).setText(old);
        ((ClearableEditText) modify.findViewById(R.id.new_password)).setText(neu);
        ((ClearableEditText) modify.findViewById(R.id.confirm_password)).setText(again);
        modify.findViewById(R.id.commit).performClick();
        // The commit goes to the backend, so the toast and finishing state are read only after it
        // settles.
        Backend.settle();
        return modify;
    }

    @Test
    public void newLoginPasswordIsTakenByTheNextLogin() {
        ModifyPasswordActivity modify = submit(Backend.LOGIN_PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        assertEquals("登录密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());

        // Dropping the stored user makes the next login go through the backend with NEW_PASSWORD,
        // so isLogin() can only turn true if the server stored the new password.
        User.clearUser(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearableEditText) login.findViewById(R.id.account)).setText(Backend.USER_NAME);
        ((ClearableEditText) login.findViewById(R.id.password)).setText(NEW_PASSWORD);
        login.findViewById(R.id.login).performClick();
        Backend.settle();
        assertTrue(User.isLogin());
        submit(NEW_PASSWORD, Backend.LOGIN_PASSWORD, Backend.LOGIN_PASSWORD); // as the other tests expect
    }

    @Test
    public void wrongOldPasswordOrMismatchIsRefused() {
        // The old password is wrong while both new entries match, so the refusal can only come
        // from the old-password check.
        ModifyPasswordActivity modify = submit("Wrong@2017", "Other@2018pw", "Other@2018pw");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        // The old password is right here and only the two new entries differ, so this refusal
        // comes from the match check; it shows in a dialog's message rather than a toast.
        submit(Backend.LOGIN_PASSWORD, "Other@2018pw", "Other@2019pw");
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("两次输入的新密码不一致", message.getText().toString());
    }
}
