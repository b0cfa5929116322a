/*
 * Tests unbinding the P2P card. p2pCard opens MyBankInfoActivity for account type 1, and its
 * unbind button starts UnbindBankCardActivity with type 1. The unbind helper fills the form,
 * fetches an SMS code, reads it from the server and submits. The first identity number is rejected
 * with UNBIND_CARD_ERROR and a mismatch hint, and the second succeeds. The success screen's major
 * button then leads to BindCardActivity, and a reopened card screen shows the no-card layout. One
 * UnbindBankCardActivity instance serves both attempts, and the backend changes carry over to the
 * later checks.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnbindBankCardActivityTest {
    /**
     * Held so the unbind helper can read the SMS code the server holds after the fetch.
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
     * A new instance is built on each call, so the second call after unbinding reflects the
     * changed backend state. accountType 1 selects the P2P card.
     */
    private static MyBankInfoActivity p2pCard() {
        return CashWithdrawalActivityTest.open(MyBankInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBankInfoActivity.class).putExtra("accountType", 1));
    }

    /**
     * The order matters: fetch_code is clicked and settled before smsCode("unbind_1") is read, so
     * the code exists when it is typed. The result screen is started for a result, so it is read
     * with getNextStartedActivityForResult.
     */
    private static Intent unbind(UnbindBankCardActivity screen, String id5) {
        ((ClearableEditText) screen.findViewById(R.id.bank_card)).setText("6222020200112233445");
        ((ClearableEditText) screen.findViewById(R.id.name)).setText("王小明");
        ((ClearableEditText) screen.findViewById(R.id.id5)).setText(id5);
        ((ClearableEditText) screen.findViewById(R.id.pay_password)).setText("246810");
        screen.findViewById(R.id.fetch_code).performClick();
        Backend.settle();
        ((ClearableEditText) screen.findViewById(R.id.auth_code)).setText(sServer.smsCode("unbind_1"));
        screen.findViewById(R.id.sure_bind_bank).performClick();
        Backend.settle();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void unbindsTheCardAndOffersANewOne() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        MyBankInfoActivity mine = p2pCard();
        assertEquals("中国工商银行", CashWithdrawalActivityTest.text(mine, R.id.bank_name));
        mine.findViewById(R.id.unbind).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("type", 0));
        UnbindBankCardActivity screen = CashWithdrawalActivityTest.open(UnbindBankCardActivity.class, intent);

        // Only the identity number differs between the two attempts. This one does not match the
        // card's holder, which gives UNBIND_CARD_ERROR.
        Intent failed = unbind(screen, "110101199003070000");
        assertEquals(UnbindBankCardResultActivity.UNBIND_CARD_ERROR, failed.getIntExtra("result", 0));
        UnbindBankCardResultActivity shown = CashWithdrawalActivityTest.open(UnbindBankCardResultActivity.class, failed);
        assertEquals("抱歉，本次解绑卡未成功", CashWithdrawalActivityTest.text(shown, R.id.result_title));
        assertEquals("填写的信息与绑定的银行卡不符，请核对后重试", CashWithdrawalActivityTest.text(shown, R.id.result_hint));

        // The same screen is reused. The helper refills every field and fetches a fresh code
        // before resubmitting with the matching number.
        Intent done = unbind(screen, "110101199003071234");
        assertEquals(UnbindBankCardResultActivity.UNBIND_CARD_SUCCESS, done.getIntExtra("result", 0));
        shown = CashWithdrawalActivityTest.open(UnbindBankCardResultActivity.class, done);
        assertEquals("解绑成功", CashWithdrawalActivityTest.text(shown, R.id.result_title));
        shown.findViewById(R.id.major).performClick();
        // Settled because the major button's route to BindCardActivity is only started after the
        // backend answers.
        Backend.settle();
        assertEquals(BindCardActivity.class.getName(),
                shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // After a successful unbind the card screen shows the empty layout and hides the
        // bound-card one.
        mine = p2pCard();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.no_bind_bank).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.exist_bind_bank).getVisibility());
    }
}
