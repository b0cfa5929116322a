/*
 * Runs the SMS signing screen that binds a card to the monthly plan. sign is public and static so
 * the card and settings tests reuse it to reach a signed card. It fills the phone, asks for a
 * code, types it, accepts the protocol and presses open, settling after each request. One test
 * follows the success dialog to the settings screen; the other types a wrong code and expects a
 * toast instead of the dialog.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OpenMonthSalaryActivityTest {

    private static StubServer sServer;

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Runs the signing screen for an ICBC card with the code given (null: the one sent). */
    public static OpenMonthSalaryActivity sign(StubServer server, String code) {
        // The card reaches the screen only through these extras. The settings screen reached later
        // is expected to show the same bank name.
        Intent intent = new Intent().putExtra("bankNo", "6222020200112233445").putExtra("bankName", "中国工商银行")
                .putExtra("bankCode", "ICBC").putExtra("bankIcon", "https://img.lendco.example/bank/icbc.png");
        OpenMonthSalaryActivity activity = Robolectric.buildActivity(OpenMonthSalaryActivity.class, intent).setup().get();
        Backend.settle();
        ((ClearableEditText) activity.findViewById(R.id.phone_num)).setText("13800138000");
        activity.findViewById(R.id.get_identify_code).performClick();
        Backend.settle();
        ((EditText) activity.findViewById(R.id.identify_code)).setText(code == null ? server.smsCode("fixedmonth") : code);
        ((CheckBox) activity.findViewById(R.id.protocol_checkbox)).setChecked(true);
        // The code typed above is read from the stub server for the fixedmonth purpose when none
        // is given, so it matches what the get-code click sent. A given code is typed as is.
        activity.findViewById(R.id.open).performClick();
        Backend.settle();
        return activity;
    }

    @Test
    public void theSmsSignedCardOpensThePlanAsValidating() {
        Backend.logIn();
        // Clears intents recorded earlier, so the next one read is the one the dialog's button
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        OpenMonthSalaryActivity activity = sign(sServer, null);
        assertEquals("王**", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // The get-code click started the resend countdown, which reads 59 seconds at this point.
        assertEquals("59秒后重新获取", ((TextView) activity.findViewById(R.id.get_identify_code)).getText().toString());

        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyMonthSalarySettingsInfoActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent, the settings screen shows the plan as being validated and
        // hides the state layout.
        MyMonthSalarySettingsInfoActivity settings = Robolectric.buildActivity(MyMonthSalarySettingsInfoActivity.class, next).setup().get();
        Backend.settle();
        assertEquals("中国工商银行", ((TextView) settings.findViewById(R.id.bank_name)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.veridating).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.function_state_layout).getVisibility());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        Backend.logIn();
        sign(sServer, "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves no AlertDialog. The instanceof check is also false when no dialog
        // was shown at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
