/*
 * Walks a signed-in user without a real name through completing the profile. The security center
 * opens FillUserDataActivity, whose submission starts SmsCheckActivity for a result, and the SMS
 * code read from the server confirms it. Before each test the user is cleared and signed in again
 * through LoginActivity's form. Activities built by Robolectric do not pass results to each other,
 * so the success test feeds the SMS step's result back to the form by hand and then checks the
 * masked name on a new security center. The failure test expects the form to stay open.
 */
package com.ralriren.investment.android.ui.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.ui.sc.SecurityCenterActivity;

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

/** A Hong Kong resident without a real name (seeded account new_lender) completes the profile. */
@RunWith(RobolectricTestRunner.class)
public class FillUserDataActivityTest {

    /** A Hong Kong resident's 18-digit number (area 81); such numbers need an SMS check. */
    private static final String HK_ID = "810000199003071237";

    /**
     * Kept from Backend.start so tests can read the SMS code the server issued.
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
    public void logInUnverifiedUser() {
        User.clearUser(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearableEditText) login.findViewById(R.id.account)).setText("new_lender");
        ((ClearableEditText) login.findViewById(R.id.password)).setText(Backend.LOGIN_PASSWORD);
        // Settling after the click lets the login finish before the test body runs.
        login.findViewById(R.id.login).performClick();
        Backend.settle();
    }

    /** Opens the form from the security center, fills it, submits and returns the SMS step. */
    private static SmsCheckActivity fillIn(FillUserDataActivity fill) {
        ((ClearableEditText) fill.findViewById(R.id.real_name)).setText("陈大文");
        ((ClearableEditText) fill.findViewById(R.id.id_number)).setText(HK_ID);
        ((ClearableEditText) fill.findViewById(R.id.set_trade_password)).setText("135790");
        // With this ID number the submission goes on to the SMS step, and the intent it starts for
        // a result builds that step.
        fill.findViewById(R.id.commit_and_verify).performClick();
        Backend.settle();
        // getNextStartedActivityForResult pops the recorded start together with its request code;
        // only the intent is used.
        Intent sms = shadowOf(fill).getNextStartedActivityForResult().intent;
        SmsCheckActivity check = Robolectric.buildActivity(SmsCheckActivity.class, sms).setup().get();
        Backend.settle();
        return check;
    }

    private static FillUserDataActivity openFromSecurityCenter() {
        SecurityCenterActivity center = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        Backend.settle();
        // The profile row starts the form for a result; that intent then builds
        // FillUserDataActivity so it has what the center passed.
        center.findViewById(R.id.complete_profile_layout).performClick();
        Intent form = shadowOf(center).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FillUserDataActivity.class, form).setup().get();
    }

    @Test
    public void nameIdAndSmsCodeCompleteTheProfile() {
        FillUserDataActivity fill = openFromSecurityCenter();
        SmsCheckActivity check = fillIn(fill);
        ((TextView) check.findViewById(R.id.sms_code)).setText(sServer.smsCode("authenticate_hongkong_macao"));
        // The code is looked up by its purpose key, so it is the one issued for this verification.
        check.findViewById(R.id.confirm).performClick();
        Backend.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());

        // peek, unlike get, reads the SMS intent without removing it; passing RESULT_OK back makes
        // the form finish with RESULT_OK too.
        shadowOf(fill).receiveResult(shadowOf(fill).peekNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
        assertTrue(fill.isFinishing());

        SecurityCenterActivity center = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        Backend.settle();
        // A new, settled center shows the stored name masked: the three-character name keeps its
        // first character and the other two become asterisks.
        assertEquals("陈**", ((TextView) center.findViewById(R.id.name_complete_profile)).getText().toString());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        FillUserDataActivity fill = openFromSecurityCenter();
        SmsCheckActivity check = fillIn(fill);
        // Picks a code sure to differ from the issued one: "111111" if the server's is "000000",
        // otherwise "000000".
        String code = sServer.smsCode("authenticate_hongkong_macao");
        ((TextView) check.findViewById(R.id.sms_code)).setText("000000".equals(code) ? "111111" : "000000");
        check.findViewById(R.id.confirm).performClick();
        Backend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The SMS step's result code is anything but RESULT_OK, and the form has not finished.
        assertFalse(shadowOf(check).getResultCode() == Activity.RESULT_OK);
        assertFalse(fill.isFinishing());
    }
}
