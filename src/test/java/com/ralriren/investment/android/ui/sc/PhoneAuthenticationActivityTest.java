/*
 * Tests the three-step change of the bound phone number and how it survives lifecycle changes. The
 * screen shows one fragment per step, tagged step1 to step3, and the step helper fetches each
 * one's view. SMS codes are read back from the stub server by their request names. The center
 * helpers come from SecurityCenterActivityTest. Two tests control when the backend answers the ID
 * check, or a code request, relative to stop, recreate or destroy.
 */
package com.ralriren.investment.android.ui.sc;

import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.next;
import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.open;
import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
public class PhoneAuthenticationActivityTest {

    /**
     * Kept from Backend.start() so tests can read the SMS codes the stub issued.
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

    /**
     * The tag doubles as the assertion message, so a missing step names itself in the failure.
     */
    private static View step(PhoneAuthenticationActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    @Test
    public void theIdNumberAndBothPhonesCodesChangeTheBoundNumber() {
        Backend.logIn();
        SecurityCenterActivity center = open();
        center.findViewById(R.id.phone_authentication).performClick();
        Intent intent = next(center);
        PhoneAuthenticationActivity screen = Robolectric.buildActivity(PhoneAuthenticationActivity.class, intent)
                .setup().get();

        View step1 = step(screen, "step1");
        ((ClearableEditText) step1.findViewById(R.id.phone_authentication_id_num)).setText("110101199003071234");
        step1.findViewById(R.id.verify).performClick();
        Backend.settle();

        // step 2 sends a code to the old number at once
        View step2 = step(screen, "step2");
        String oldCode = sServer.smsCode("check_change_phone_sms");
        ((EditText) step2.findViewById(R.id.identify_code)).setText("000000".equals(oldCode) ? "111111" : "000000");
        step2.findViewById(R.id.next_step).performClick();
        Backend.settle();
        // After the refusal the same step stays open, so the right code is typed into the same
        // view.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) step2.findViewById(R.id.identify_code)).setText(oldCode);
        step2.findViewById(R.id.next_step).performClick();
        Backend.settle();

        View step3 = step(screen, "step3");
        ((ClearableEditText) step3.findViewById(R.id.new_phone)).setText("13800138000");
        step3.findViewById(R.id.get_identify_code).performClick();
        Backend.settle();
        assertEquals("新手机号不能与原手机号相同", ShadowToast.getTextOfLatestToast());
        ((ClearableEditText) step3.findViewById(R.id.new_phone)).setText("13912345678");
        step3.findViewById(R.id.get_identify_code).performClick();
        Backend.settle();
        ((EditText) step3.findViewById(R.id.identify_code)).setText(sServer.smsCode("send_new_mobile_sms"));
        step3.findViewById(R.id.save).performClick();
        Backend.settle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the screen's RESULT_OK back to the center as the framework would, so the center
        // can refresh the row.
        shadowOf(center).receiveResult(intent, Activity.RESULT_OK, null);
        // 13912345678 keeps its first three and last three digits, and the five digits between
        // become five stars.
        assertEquals("139*****678", text(center, R.id.cell_number));
        // A freshly opened center shows the same mask, so the backend stored the new number.
        assertEquals("139*****678", text(open(), R.id.cell_number));
    }

    /** Opens the screen from the security center, logged in, and sends the ID number of step 1. */
    private static ActivityController<PhoneAuthenticationActivity> sendIdNumber() {
        Backend.logIn();
        SecurityCenterActivity center = open();
        center.findViewById(R.id.phone_authentication).performClick();
        ActivityController<PhoneAuthenticationActivity> controller =
                Robolectric.buildActivity(PhoneAuthenticationActivity.class, next(center)).setup();
        View step1 = step(controller.get(), "step1");
        ((ClearableEditText) step1.findViewById(R.id.phone_authentication_id_num)).setText("110101199003071234");
        step1.findViewById(R.id.verify).performClick();
        // Returns without settling, so each caller picks the lifecycle state in which the ID
        // check's answer arrives.
        return controller;
    }

    @Test
    public void anIdCheckAnsweredWhileTheAppIsInTheBackgroundStillLeadsToStep2() {
        ActivityController<PhoneAuthenticationActivity> controller = sendIdNumber();
        // The instance state is saved and the screen stopped before the answer is let through, so
        // the answer lands on a stopped screen.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Backend.settle();
        controller.start().resume();
        Backend.settle();

        // Step 2 must be present once the screen is started and resumed again.
        assertNotNull(step(controller.get(), "step2"));
    }

    @Test
    public void aCodeRequestOnStep2SurvivesRotationAndTheScreenClosing() {
        ActivityController<PhoneAuthenticationActivity> controller = sendIdNumber();
        // Settling here lets the ID check through, so step 2 exists before its code button is
        // used.
        Backend.settle();

        step(controller.get(), "step2").findViewById(R.id.get_identify_code).performClick();
        // Recreated before the code request is answered, so the answer reaches a new instance.
        controller.recreate();
        Backend.settle();
        // No fragment tagged block_dialog may be left over from the request made before
        // recreation.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("block_dialog"));

        step(controller.get(), "step2").findViewById(R.id.get_identify_code).performClick();
        // The screen is finished and destroyed before the second request is answered. There is no
        // assertion: the test passes if the late answer to a destroyed screen raises nothing.
        controller.get().finish();
        controller.pause().stop().destroy();
        Backend.settle();
    }
}
