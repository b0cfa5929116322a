/*
 * Tests binding and then changing the account's email from the security center. openFromCenter
 * follows the center's row and builds the screen from the intent it started. sendCodeAndSave
 * requests a code, types it and saves. The stub's set_mail code is read when no code is given.
 * Backend state is kept for the whole class, so the second phase sees the email bound in the
 * first. A second test recreates the screen while a code request is still pending.
 */
package com.ralriren.investment.android.ui.sc;

import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.next;
import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.open;
import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetEmailAuthenticationActivityTest {

    /**
     * Kept from Backend.start() so the tests can read the issued set_mail code.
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

    private static SetEmailAuthenticationActivity openFromCenter() {
        SecurityCenterActivity center = open();
        center.findViewById(R.id.email_authentication_layout).performClick();
        // Settling comes between the row's click and reading the started intent.
        Backend.settle();
        Intent intent = next(center);
        // Checks that the row leads to this screen before it is built.
        assertEquals(SetEmailAuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetEmailAuthenticationActivity.class, intent).setup().get();
    }

    /**
     * A null code means the code the stub actually sent, read after the request settles; any other
     * value is typed as given.
     */
    private static void sendCodeAndSave(SetEmailAuthenticationActivity screen, String code) {
        screen.findViewById(R.id.get_identify_code).performClick();
        Backend.settle();
        ((EditText) screen.findViewById(R.id.identify_code)).setText(code != null ? code : sServer.smsCode("set_mail"));
        screen.findViewById(R.id.save).performClick();
        Backend.settle();
    }

    @Test
    public void anEmailIsBoundThenChangedAndTheCenterShowsIt() {
        Backend.logIn();
        SetEmailAuthenticationActivity screen = openFromCenter();
        // With no email bound yet, the fields for replacing an old address stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.reset_layout).getVisibility());
        ((ClearableEditText) screen.findViewById(R.id.email_address)).setText("lender@example.com");
        sendCodeAndSave(screen, null);
        assertEquals(screen.getString(R.string.set_email_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // A fresh center shows the local part cut to its first and last letters around three
        // stars: lender becomes l***r.
        assertEquals("l***r@example.com", text(open(), R.id.email));

        screen = openFromCenter();
        // Once an email is bound, the screen opens in reset mode and asks for the old address.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reset_layout).getVisibility());
        ((ClearableEditText) screen.findViewById(R.id.old_email_address)).setText("lender@example.com");
        ((ClearableEditText) screen.findViewById(R.id.new_email_address)).setText("money@example.org");
        sendCodeAndSave(screen, "000000".equals(sServer.smsCode("set_mail")) ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.identify_code)).setText(sServer.smsCode("set_mail"));
        screen.findViewById(R.id.save).performClick();
        Backend.settle();
        assertTrue(screen.isFinishing());
        // money becomes m***y under the same mask.
        assertEquals("m***y@example.org", text(open(), R.id.email));
    }

    @Test
    public void aRotationWhileTheCodeIsRequestedLeavesNoBlockingDialog() {
        Backend.logIn();
        SecurityCenterActivity center = open();
        center.findViewById(R.id.email_authentication_layout).performClick();
        Backend.settle();
        ActivityController<SetEmailAuthenticationActivity> controller =
                Robolectric.buildActivity(SetEmailAuthenticationActivity.class, next(center)).setup();
        controller.get().findViewById(R.id.get_identify_code).performClick();
        // Recreated before the code request is answered, so the answer reaches the new instance.
        controller.recreate();
        Backend.settle();

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("block_dialog"));
    }
}
