/*
 * Tests resetting the trade password from the security center with an SMS code and the ID number.
 * The account already has a trade password, so the screen asks for the ID number. A code request
 * locks the code button behind a countdown. A wrong code is refused and the screen stays open,
 * while the issued code saves and finishes with RESULT_OK. A second test recreates the screen
 * while a code request is pending and checks that no blocking dialog remains.
 */
package com.ralriren.investment.android.ui.sc;

import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.next;
import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
public class SetTradePasswordActivityTest {

    /**
     * Kept from Backend.start() so the test can read the set_pay_password code.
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

    @Test
    public void anSmsCodeAndTheIdNumberResetTheTradePasswordAndAWrongCodeIsRefused() {
        Backend.logIn();
        SecurityCenterActivity center = open();
        center.findViewById(R.id.trade_password_layout).performClick();
        Intent intent = next(center);
        assertEquals(SetTradePasswordActivity.class.getName(), intent.getComponent().getClassName());
        SetTradePasswordActivity screen = Robolectric.buildActivity(SetTradePasswordActivity.class, intent).setup().get();
        // a trade password exists already, so the ID number is asked for
        assertEquals(View.VISIBLE, screen.findViewById(R.id.input_identify_num).getVisibility());

        screen.findViewById(R.id.get_identify_code).performClick();
        Backend.settle();
        // Read right after the request settles; the same code is reused for the later successful
        // save.
        String code = sServer.smsCode("set_pay_password");
        // After a code is sent, the button is disabled and shows a 60-second countdown in its
        // label.
        assertFalse(screen.findViewById(R.id.get_identify_code).isEnabled());
        assertEquals("60秒后重新获取", ((TextView) screen.findViewById(R.id.get_identify_code)).getText().toString());

        ((ClearableEditText) screen.findViewById(R.id.input_identify_num)).setText("110101199003071234");
        ((ClearableEditText) screen.findViewById(R.id.set_trade_password)).setText("135790");
        ((EditText) screen.findViewById(R.id.identify_code)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.save_trade_password).performClick();
        Backend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the screen open, so the same fields are retried.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.identify_code)).setText(code);
        screen.findViewById(R.id.save_trade_password).performClick();
        Backend.settle();
        assertEquals(screen.getString(R.string.set_trade_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // RESULT_OK goes back to the center, which started this screen from its row.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aRotationWhileTheCodeIsRequestedLeavesNoBlockingDialog() {
        Backend.logIn();
        SecurityCenterActivity center = open();
        center.findViewById(R.id.trade_password_layout).performClick();
        ActivityController<SetTradePasswordActivity> controller =
                Robolectric.buildActivity(SetTradePasswordActivity.class, next(center)).setup();
        controller.get().findViewById(R.id.get_identify_code).performClick();
        // Recreated before the code request is answered, so the answer reaches the new instance.
        controller.recreate();
        Backend.settle();

        // No fragment tagged block_dialog may remain after the answer.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("block_dialog"));
    }
}
