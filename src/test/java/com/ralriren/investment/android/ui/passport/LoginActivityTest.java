/*
 * Submits LoginActivity's form with different launch extras and inputs and checks where the
 * activity goes afterwards. submit builds a new activity from the given intent, types the account
 * and password, clicks login and settles the backend. With back_to_main the activity returns
 * RESULT_OK, finishes and starts MainActivity; with just_finish it returns RESULT_OK and starts
 * nothing. Wrong or empty input leaves the user signed out with a toast. Each test starts signed
 * out.
 */
package com.ralriren.investment.android.ui.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void loggedOut() {
        User.clearUser(RuntimeEnvironment.getApplication());
    }

    private static LoginActivity submit(Intent intent, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((ClearableEditText) login.findViewById(R.id.account)).setText(account);
        ((ClearableEditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Backend.settle();
        return login;
    }

    @Test
    public void expiredSessionLoginGoesBackToTheMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("back_to_main", true);
        LoginActivity login = submit(intent, Backend.USER_NAME, Backend.LOGIN_PASSWORD);

        assertTrue(User.isLogin());
        // 100001 is the id of Backend.USER_NAME's account.
        assertEquals(100001, User.getInstance().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void justFinishReturnsToTheCallerWithItsResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("just_finish", true);
        // Signs in with a phone number instead of the user name, with the same password.
        LoginActivity login = submit(intent, "13800138000", Backend.LOGIN_PASSWORD);

        assertTrue(User.isLogin());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // Null means no start was recorded at all, so the caller is simply returned to.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        LoginActivity login = submit(new Intent(), Backend.USER_NAME, "wrong-password");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(User.isLogin());
        // A refused login keeps the screen open.
        assertFalse(login.isFinishing());

        // With the account filled and the password empty the password prompt shows; with the
        // account empty the account prompt shows even though a password is given.
        submit(new Intent(), Backend.USER_NAME, "");
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        submit(new Intent(), "", Backend.LOGIN_PASSWORD);
        assertEquals("请输入手机号或用户名", ShadowToast.getTextOfLatestToast());
        assertFalse(User.isLogin());
    }
}
