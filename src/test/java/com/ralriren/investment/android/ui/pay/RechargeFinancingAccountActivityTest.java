/*
 * Covers the TL recharge of the financing account, reached from the card-binding result.
 * BindFinancingCardActivityTest binds a card, and the intent the bind screen starts opens
 * BindAndRechargeResultActivity. Its major button leads to RechargeFinancingAccountActivity. The
 * recharge helper fills amount and password, clicks and settles, so any started activity can be
 * read at once from the screen's shadow. 50 is refused without starting anything, 500 ends on the
 * TL failure result with its title and hint, and the financing balance still reads 80,000.00.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeFinancingAccountActivityTest {
    /**
     * Holds the server Backend.start returned, so the bind helper works against the same backend
     * this class started.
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
     * The password is fixed, so only the amount differs between the two attempts. The settle after
     * the click lets callers read the started activity right away.
     */
    private static void recharge(RechargeFinancingAccountActivity screen, String yuan) {
        ((ClearableEditText) screen.findViewById(R.id.recharge_amount)).setText(yuan);
        ((ClearableEditText) screen.findViewById(R.id.password)).setText("246810");
        screen.findViewById(R.id.recharge_immediately).performClick();
        Backend.settle();
    }

    @Test
    public void tlRechargeIsNotPaidAndEndsOnTheFailedResult() throws Exception {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        BindFinancingCardActivity bind = BindFinancingCardActivityTest.bind(sServer);
        // the bind result's "去充值" goes through the router to the recharge screen
        BindAndRechargeResultActivity bound = CashWithdrawalActivityTest.open(BindAndRechargeResultActivity.class,
                shadowOf(bind).getNextStartedActivity());
        bound.findViewById(R.id.result_major).performClick();
        // Settled before reading the next activity, because the major button's routing needs the
        // backend's answer first.
        Backend.settle();
        Intent next = shadowOf(bound).getNextStartedActivity();
        RechargeFinancingAccountActivity screen = CashWithdrawalActivityTest.open(RechargeFinancingAccountActivity.class, next);
        assertEquals("中国建设银行单笔限额50000元", CashWithdrawalActivityTest.text(screen, R.id.bank_hint));

        recharge(screen, "50");
        assertEquals("单次充值金额至少为100元", ShadowToast.getTextOfLatestToast());
        // A null next activity proves the refused amount never reached the payment step.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        recharge(screen, "500");
        Intent result = shadowOf(screen).getNextStartedActivity();
        // The 0 default for "ts" means a missing extra cannot pass as TL_RECHARGE_FAIL.
        assertEquals(BindAndRechargeResultActivity.TL_RECHARGE_FAIL, result.getIntExtra("ts", 0));
        BindAndRechargeResultActivity shown = CashWithdrawalActivityTest.open(BindAndRechargeResultActivity.class, result);
        assertEquals("充值失败", CashWithdrawalActivityTest.text(shown, R.id.result_title));
        assertEquals("支付未完成，充值未到账", CashWithdrawalActivityTest.text(shown, R.id.result_hint));

        CashWithdrawalInfoActivity info = CashWithdrawalActivityTest.open(CashWithdrawalInfoActivity.class, null);
        assertEquals("80,000.00", CashWithdrawalActivityTest.text(info, R.id.financing_amount));
    }
}
