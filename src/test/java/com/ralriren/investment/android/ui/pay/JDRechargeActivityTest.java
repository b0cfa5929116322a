/*
 * Tests JDRechargeActivity opened with an amount, a bank id and a card number as extras, and with
 * the phone number typed in. The full run requests the SMS code, types the one the stub issued on
 * its "jd_pay" channel and confirms. The stub answers that the payment was not completed, so the
 * screen goes on to the failed-recharge result. An amount below 100 is refused with a dialog, and
 * no screen is started.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** JD quick pay with the extras its callers pass; the confirmation answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class JDRechargeActivityTest {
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
     * The amount goes in as a long and the rest of the extras as strings, which are the types the
     * screen reads.
     */
    private static JDRechargeActivity open(long yuan) {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDRechargeActivity.class)
                .putExtra(JDRechargeActivity.PARAM_AMOUNT, yuan)
                .putExtra(JDRechargeActivity.PARAM_BANKID, "ICBC")
                .putExtra(JDRechargeActivity.PARAM_BANKCARNO, "6222020200112233445");
        JDRechargeActivity screen = CashWithdrawalActivityTest.open(JDRechargeActivity.class, intent);
        ((ClearableEditText) screen.findViewById(R.id.cell_number)).setText("13800138000");
        return screen;
    }

    @Test
    public void jdRechargeIsNotPaidAndEndsOnTheFailedResult() {
        JDRechargeActivity screen = open(200);
        screen.findViewById(R.id.get_identify_code).performClick();
        Backend.settle();
        ((EditText) screen.findViewById(R.id.identify_code)).setText(sServer.smsCode("jd_pay"));
        screen.findViewById(R.id.next).performClick();
        Backend.settle();
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(JDRechargeResultActivity.class.getName(), result.getComponent().getClassName());
        JDRechargeResultActivity shown = CashWithdrawalActivityTest.open(JDRechargeResultActivity.class, result);
        assertEquals("抱歉, 本次充值未成功", CashWithdrawalActivityTest.text(shown, R.id.tip1));
        // The second tip gives the reason: the third-party payment returned an error, so the money
        // did not arrive.
        assertEquals("第三方支付返回错误代码支付未完成，充值未到账", CashWithdrawalActivityTest.text(shown, R.id.tip2));
        assertEquals("重新充值", CashWithdrawalActivityTest.text(shown, R.id.go_on));
    }

    @Test
    public void anAmountUnderTheMinimumIsRefused() {
        JDRechargeActivity screen = open(50);
        ((EditText) screen.findViewById(R.id.identify_code)).setText("123456");
        screen.findViewById(R.id.next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("充值金额最少为100", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Null confirms that no result screen was started for the refused amount.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
