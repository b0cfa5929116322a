/*
 * Checks the four outcomes of RechargeFinancingApi.recharge in one test. Each check goes through
 * route, which calls recharge on a fresh host and returns the activity it started, or null. A
 * signed-out user is sent to LoginActivity. A user without real-name auth gets a dialog and no
 * activity. A user with no financing card is sent to BindFinancingCardActivity with accountType 2.
 * After binding, the recharge screen opens with the bound card in "bank_info".
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.MyBankInfoEntity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.passport.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeFinancingApiTest {
    /**
     * Kept for BindFinancingCardActivityTest.bind, which needs the server this class started.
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

    private static Intent route() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // true is passed on every call. When the API only shows a dialog, nothing is started and
        // route returns null.
        RechargeFinancingApi.recharge(host, true);
        Backend.settle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void sendsTheUserToLoginRealNameCardBindingOrRecharge() throws Exception {
        // Clearing the stored user first keeps the signed-out case from depending on a login left
        // by earlier tests.
        User.clearUser(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());

        CashWithdrawalActivityTest.logInAs("new_lender");
        // Null means nothing was started, so the refusal can only be seen in the latest dialog's
        // message.
        assertEquals(null, route());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_real_name_auth_hint),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        Intent bind = route();
        assertEquals(BindFinancingCardActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("accountType", 0));

        // Binding changes what the backend holds, so the same route call now reaches the recharge
        // screen instead of the bind screen.
        BindFinancingCardActivityTest.bind(sServer);
        Intent recharge = route();
        assertEquals(RechargeFinancingAccountActivity.class.getName(), recharge.getComponent().getClassName());
        MyBankInfoEntity card = recharge.getParcelableExtra("bank_info");
        assertEquals("6217000010001234567", card.getBankCardNo());
    }
}
