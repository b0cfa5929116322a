/*
 * Drives RegisterActivity under Robolectric against a stub backend that the class starts once and
 * stops once. askCode fills in the mobile number and requests a code. submit types the code and a
 * fixed password, then taps register. Both call Backend.settle before returning, so the caller can
 * assert on toasts, login state and started intents. Each test starts logged out, and the
 * successful path follows the started intents from registration through the lock-pattern screen to
 * the welcome screen.
 */
package com.ralriren.investment.android.ui.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.lock.activity.SetLockPatternActivity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Held so tests can read the SMS code the stub server issued for a channel.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void loggedOut() {
        // Clears any user a previous test registered, so User.isLogin starts false and the later
        // assertFalse reflects only this test's attempt.
        User.clearUser(RuntimeEnvironment.getApplication());
    }

    /** Types the mobile, asks for the voice code and returns the screen. */
    private static RegisterActivity askCode(String mobile) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((ClearableEditText) register.findViewById(R.id.mobile)).setText(mobile);
        register.findViewById(R.id.get_identify_code).performClick();
        // Settles only after the tap, because the code request reaches the stub server and its
        // toast or state comes back from there.
        Backend.settle();
        return register;
    }

    private static void submit(RegisterActivity register, String code) {
        ((EditText) register.findViewById(R.id.identify_code)).setText(code);
        ((ClearableEditText) register.findViewById(R.id.new_password)).setText("Abc@12345");
        register.findViewById(R.id.register).performClick();
        Backend.settle();
    }

    @Test
    public void newMobileRegistersThenSkipsTheLockAndSeesTheRedEnvelope() {
        RegisterActivity register = askCode("13900001111");
        // The code the stub issued on its "login" channel is the one this registration accepts.
        submit(register, sServer.smsCode("login"));

        assertTrue(User.isLogin());
        assertEquals(13900001111L, User.getInstance().getPhoneNumber());
        // Registration must start the lock-pattern screen; the default of false in getBooleanExtra
        // makes a missing just_register extra fail the assertion.
        Intent lock = shadowOf(register).getNextStartedActivity();
        assertEquals(SetLockPatternActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("just_register", false));

        SetLockPatternActivity setLock = Robolectric.buildActivity(SetLockPatternActivity.class, lock).setup().get();
        Toolbar toolbar = (Toolbar) setLock.findViewById(R.id.id_toolbar);
        // Selecting the toolbar item whose id is Menu.NONE (0) leaves the lock screen without
        // drawing a pattern, and the intent it starts is what builds the welcome screen below.
        setLock.onOptionsItemSelected(toolbar.getMenu().findItem(Menu.NONE));
        RegisterSuccessfullyActivity welcome = Robolectric.buildActivity(RegisterSuccessfullyActivity.class,
                shadowOf(setLock).getNextStartedActivity()).setup().get();
        // Settles after the welcome screen is set up, so the red-envelope text is read only after
        // its request has gone through.
        Backend.settle();
        assertEquals("50元红包收入囊中", ((TextView) welcome.findViewById(R.id.red_envelope)).getText().toString());
    }

    @Test
    public void registeredMobileOrWrongCodeIsRefused() {
        // The stub treats 13800138000 as already registered, so the refusal arrives as a toast at
        // the code request, before any code is typed.
        askCode("13800138000");
        assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());

        RegisterActivity register = askCode("13900002222");
        // Sends a code that always differs from the issued one: if the stub issued 000000, 111111
        // is sent, otherwise 000000.
        submit(register, "000000".equals(sServer.smsCode("login")) ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(User.isLogin());
        // The screen must stay open after the refusal so the user can correct the code.
        assertFalse(register.isFinishing());
    }
}
