/*
 * Follows a recharge by new_lender, a user with no card on file. That user is routed to
 * BindCardActivity, picks a bank from the list screen, enters a card and an amount, and ends on
 * the failed-recharge result. The amount is checked twice: 10 is refused on the spot, and 300 goes
 * through to the stub, which answers with a failure. getNextStartedActivity is read in order, so
 * the bank-list intent is taken off first and the later read returns the result intent.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user without a P2P card binds one while recharging through LL pay. */
@RunWith(RobolectricTestRunner.class)
public class BindCardActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void bindAndRechargeIsNotPaidAndEndsOnTheFailedResult() throws Exception {
        CashWithdrawalActivityTest.logInAs("new_lender");
        // routeByDealType from RechargeActivityTest supplies the recharge intent, and for this
        // user it has to target BindCardActivity.
        Intent intent = RechargeActivityTest.routeByDealType();
        assertEquals(BindCardActivity.class.getName(), intent.getComponent().getClassName());
        BindCardActivity bind = CashWithdrawalActivityTest.open(BindCardActivity.class, intent);

        bind.findViewById(R.id.bank).performClick();
        Intent banks = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindCardSelectBankActivity.class.getName(), banks.getComponent().getClassName());
        // pickRow opens the bank list and taps row 2, and receiveResult hands that row's result
        // back as if the list had returned it. The bank field then shows the name from that row.
        shadowOf(bind).receiveResult(banks, Activity.RESULT_OK, BindFinancingCardActivityTest.pickRow(banks, 2));
        assertEquals("招商银行", CashWithdrawalActivityTest.text(bind, R.id.bank));

        ((ClearableEditText) bind.findViewById(R.id.card_no)).setText("6225880012345678");
        ((ClearableEditText) bind.findViewById(R.id.amount)).setText("10");
        ((CheckBox) bind.findViewById(R.id.protocol_checkbox)).setChecked(true);
        // 10 is under the 100 minimum, so the tap only raises a toast. No settle is needed, and no
        // screen starts, so the next started intent read below comes from the 300 attempt.
        bind.findViewById(R.id.next).performClick();
        assertEquals("单次充值金额至少为100元", ShadowToast.getTextOfLatestToast());

        ((ClearableEditText) bind.findViewById(R.id.amount)).setText("300");
        bind.findViewById(R.id.next).performClick();
        Backend.settle();
        Intent result = shadowOf(bind).getNextStartedActivity();
        // The result type travels in the "ts" extra; a missing extra reads as 0 and fails the
        // comparison.
        assertEquals(BindAndRechargeResultActivity.LL_RECHARGE_FAIL, result.getIntExtra("ts", 0));
        BindAndRechargeResultActivity shown = CashWithdrawalActivityTest.open(BindAndRechargeResultActivity.class, result);
        assertEquals("充值失败", CashWithdrawalActivityTest.text(shown, R.id.result_title));
        // The failure screen offers to recharge again through its main button.
        assertEquals("重新充值", CashWithdrawalActivityTest.text(shown, R.id.result_major));
    }
}
