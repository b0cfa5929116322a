/*
 * Checks that a saved login persists in preferences and is reloaded once the static User instance
 * is dropped. It also checks that clearUser ends the login both in memory and in storage, and that
 * a session whose expiry time has passed does not count as logged in.
 */
package com.ralriren.investment.android.entity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralriren.investment.android.common.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /** What a new process sees: no instance loaded yet, only the stored preferences. */
    private static void restart() throws ReflectiveOperationException {
        // Nulling the private static sInstance forces the next getInstance to rebuild the user
        // from preferences.
        Field instance = User.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void loginSurvivesARestartUntilClearUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId(100001);
        user.setToken("token-1");
        user.setName("demo_lender");
        user.setPhoneNumber(13800138000L);
        user.save(context);

        restart();
        assertTrue(User.isLogin());
        assertEquals(100001, User.getInstance().getId());
        assertEquals("token-1", User.getInstance().getToken());
        assertEquals(100001, SpHelper.getUserId());

        User.clearUser(context);
        assertFalse(User.isLogin());
        restart();
        assertFalse(User.isLogin());
        // After clearing and reloading, the user has id -1 rather than the saved 100001.
        assertEquals(-1, User.getInstance().getId());
    }

    @Test
    public void anExpiredSessionDoesNotCountAsLoggedIn() {
        User user = new User();
        user.setId(100001);
        user.setToken("token-1");
        // One second in the past is enough for isLogin to be false, even with an id and token set.
        user.setExpireTime(System.currentTimeMillis() - 1000);
        user.save(RuntimeEnvironment.getApplication());
        assertFalse(User.isLogin());
    }
}
