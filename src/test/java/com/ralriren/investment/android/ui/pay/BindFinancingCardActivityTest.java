/*
 * Tests binding a card to the financing account (accountType 2) and holds two helpers other tests
 * call. pickRow opens any list screen from its intent, taps one row and returns the result that
 * list set. bind walks the whole binding: choose the bank through the list, type the card and
 * reserved mobile, fetch the SMS code from the stub, then confirm. Each test starts with a fresh
 * login and an empty started-activity queue, so getNextStartedActivity returns only what the
 * test's own taps started.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BindFinancingCardActivityTest {
    private static StubServer sServer;

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void logIn() {
        User.clearUser(RuntimeEnvironment.getApplication());
        Backend.logIn();
        // Logging in may start activities. Clearing the shared queue keeps those intents from
        // being read back as the next started one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Opens the list screen of listIntent, taps row n and returns the result it sets. */
    static Intent pickRow(Intent listIntent, int n) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(listIntent.getComponent().getClassName());
        Activity list = CashWithdrawalActivityTest.open(c, listIntent);
        RecyclerView rows = list.findViewById(R.id.list);
        // A RecyclerView creates view holders only after it has been measured and laid out;
        // without this, findViewHolderForAdapterPosition returns null. The 1080×1920 pixel size
        // means row n has to fit on that screen.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(n).itemView.performClick();
        // Returns the intent the list passed to setResult, which the caller hands back through
        // receiveResult.
        return shadowOf(list).getResultIntent();
    }

    /** Binds the financing card 6217000010001234567 (CCB) through the bind screen; returns it. */
    static BindFinancingCardActivity bind(StubServer server) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindFinancingCardActivity.class)
                .putExtra("accountType", 2);
        BindFinancingCardActivity bind = CashWithdrawalActivityTest.open(BindFinancingCardActivity.class, intent);
        bind.findViewById(R.id.select_bank).performClick();
        Intent list = shadowOf(bind).getNextStartedActivity();
        assertEquals(FinancingSelectBankActivity.class.getName(), list.getComponent().getClassName());
        // Row 1 of the financing bank list is the bank whose name the next line expects.
        shadowOf(bind).receiveResult(list, Activity.RESULT_OK, pickRow(list, 1));
        assertEquals("中国建设银行", CashWithdrawalActivityTest.text(bind, R.id.select_bank));

        ((ClearableEditText) bind.findViewById(R.id.bank_card_number)).setText("6217000010001234567");
        ((ClearableEditText) bind.findViewById(R.id.reserved_mobile)).setText("13800138000");
        bind.findViewById(R.id.fetch_code).performClick();
        Backend.settle();
        ((ClearableEditText) bind.findViewById(R.id.auth_code)).setText(server.smsCode("tl_bind"));
        bind.findViewById(R.id.sure_bind_bank).performClick();
        Backend.settle();
        // Returned so callers can read what the screen started after the confirm tap.
        return bind;
    }

    @Test
    public void bindsTheChosenBankCardWithTheSmsCode() throws Exception {
        BindFinancingCardActivity bind = bind(sServer);
        // The account holder's name is shown masked after the first character.
        assertEquals("开户人姓名：王**", CashWithdrawalActivityTest.text(bind, R.id.name));
        Intent result = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindAndRechargeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(BindAndRechargeResultActivity.BIND_CARD_SUCCESS, result.getIntExtra("ts", 0));

        MyBankInfoActivity mine = CashWithdrawalActivityTest.open(MyBankInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBankInfoActivity.class).putExtra("accountType", 2));
        assertEquals("中国建设银行", CashWithdrawalActivityTest.text(mine, R.id.bank_name));
        // The card shows only its first and last four digits: 6217000010001234567 becomes 6217
        // **** **** 4567.
        assertEquals("6217 **** **** 4567", CashWithdrawalActivityTest.text(mine, R.id.bank_card_number));
    }

    @Test
    public void aWrongSmsCodeEndsOnTheFailedBindResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindFinancingCardActivity.class)
                .putExtra("accountType", 2);
        BindFinancingCardActivity bind = CashWithdrawalActivityTest.open(BindFinancingCardActivity.class, intent);
        ((ClearableEditText) bind.findViewById(R.id.auth_code)).setText("000000");
        bind.findViewById(R.id.sure_bind_bank).performClick();
        Backend.settle();
        Intent result = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindAndRechargeResultActivity.BIND_CARD_FAIL, result.getIntExtra("ts", 0));
        // The failure reason reaches the result screen in the "hint" extra.
        assertEquals("验证码错误，绑卡失败", result.getStringExtra("hint"));
    }
}
