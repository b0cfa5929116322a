/*
 * Runs the recharge flow for the signed-in user under Robolectric. routeByDealType lets
 * RechargeApi choose the screen, and the test checks that the chosen DealType carries user type 4.
 * It then opens RechargeActivity with that intent. An amount of 99 is refused with a toast, and
 * 200 leads to the failed-result screen whose hint carries status code 1006. The backend is
 * started once for the class, and the login, opening and text helpers come from
 * CashWithdrawalActivityTest.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.DealType;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** LL quick pay on the P2P account's bound card; the pay SDK stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** What RechargeApi opens for the signed-in user. */
    static Intent routeByDealType() {
        // A bare FragmentActivity is enough as host. RechargeApi gets null, and only the activity
        // it starts is read back through the host's shadow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new RechargeApi(host).executeRecharge(null);
        // Settling before reading the host's started activities means anything RechargeApi starts
        // after its backend call is already recorded.
        Backend.settle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void llRechargeIsNotPaidAndEndsOnTheFailedResult() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        Intent intent = routeByDealType();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        DealType dealType = intent.getParcelableExtra(RechargeApi.PARAM_DEAL_TYPE);
        assertEquals(4, dealType.getUserType());
        RechargeActivity screen = CashWithdrawalActivityTest.open(RechargeActivity.class, intent);
        assertEquals("中国工商银行", CashWithdrawalActivityTest.text(screen, R.id.bank_name));

        ((ClearableEditText) screen.findViewById(R.id.recharge_amount)).setText("99");
        screen.findViewById(R.id.recharge_immediately).performClick();
        assertEquals("单次充值金额至少为100元", ShadowToast.getTextOfLatestToast());

        ((ClearableEditText) screen.findViewById(R.id.recharge_amount)).setText("200");
        screen.findViewById(R.id.recharge_immediately).performClick();
        // Settled so the response to the click has been handled before the started intent is read.
        Backend.settle();
        Intent result = shadowOf(screen).getNextStartedActivity();
        // The failure kind travels under "ts" and the message under "hint". The 0 default means a
        // missing extra fails the assertion.
        assertEquals(BindAndRechargeResultActivity.LL_RECHARGE_FAIL, result.getIntExtra("ts", 0));
        assertEquals("未支付，交易状态码:1006", result.getStringExtra("hint"));

        // Passing null opens the info screen without extras. The P2P balance must still read
        // 50,000.00 after the unpaid recharge.
        CashWithdrawalInfoActivity info = CashWithdrawalActivityTest.open(CashWithdrawalInfoActivity.class, null);
        assertEquals("50,000.00", CashWithdrawalActivityTest.text(info, R.id.p2p_amount));
    }
}
