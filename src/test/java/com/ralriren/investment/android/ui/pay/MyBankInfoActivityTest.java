/*
 * Opens MyBankInfoActivity for both accounts of the seeded user. The P2P account (1) shows its
 * masked card with unbind and update buttons, and the financing account (2) has no card and offers
 * a binding. Each account shows its own hint text. Tapping the binding entry must start
 * BindFinancingCardActivity for the financing account.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBankInfoActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static MyBankInfoActivity open(int accountType) {
        // The account is passed in the "accountType" extra, the key this screen and the bind
        // screen use; the withdrawal screens use "account_type" instead.
        return CashWithdrawalActivityTest.open(MyBankInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBankInfoActivity.class).putExtra("accountType", accountType));
    }

    @Test
    public void showsEachAccountsCardWithItsHintAndOffersABindingWhereThereIsNone() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        MyBankInfoActivity p2p = open(1);
        assertEquals("中国工商银行", CashWithdrawalActivityTest.text(p2p, R.id.bank_name));
        assertEquals("6222 **** **** 3445", CashWithdrawalActivityTest.text(p2p, R.id.bank_card_number));
        assertEquals(View.VISIBLE, p2p.findViewById(R.id.unbind).getVisibility());
        // A bound card can be either unbound or updated, so both buttons must be visible.
        assertEquals(View.VISIBLE, p2p.findViewById(R.id.update).getVisibility());
        assertEquals("网贷账户银行卡用于充值和提现，解绑前请确认账户余额为0。", CashWithdrawalActivityTest.text(p2p, R.id.bank_hint));

        MyBankInfoActivity financing = open(2);
        // With no card on the financing account, the screen shows the no_bind_bank entry in place
        // of card details.
        assertEquals(View.VISIBLE, financing.findViewById(R.id.no_bind_bank).getVisibility());
        assertEquals("绑定投资银行卡", CashWithdrawalActivityTest.text(financing, R.id.add_bank_hint));
        assertEquals("理财账户仅支持绑定一张本人银行卡，用于充值和提现。", CashWithdrawalActivityTest.text(financing, R.id.bank_hint));
        financing.findViewById(R.id.no_bind_bank).performClick();
        Intent bind = shadowOf(financing).getNextStartedActivity();
        assertEquals(BindFinancingCardActivity.class.getName(), bind.getComponent().getClassName());
        // The bind screen gets the same account type, so the new card goes to the financing
        // account.
        assertEquals(2, bind.getIntExtra("accountType", 0));
    }
}
