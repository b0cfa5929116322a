/*
 * Tests withdrawals from the P2P account and provides static helpers that other tests in the
 * package call. logInAs switches the signed-in user, text reads a view's text, open builds a
 * screen and settles the backend, and withdrawP2p runs a withdrawal from the overview. The seeded
 * user starts with 50,000.00 in P2P and 130,000.00 available. A 100-yuan withdrawal arrives as
 * 98.00 and lowers the P2P balance by the full 100. A net amount under 1 yuan and a wrong trade
 * password both leave the screen without starting the result screen.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashWithdrawalActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void logIn() {
        logInAs(Backend.USER_NAME);
    }

    /** Logs a seeded user in (demo_lender is verified, new_lender has no real name). */
    public static void logInAs(String name) {
        User.clearUser(RuntimeEnvironment.getApplication());
        // The default user has a direct login through Backend; any other seeded name goes through
        // the real login screen with the shared password.
        if (Backend.USER_NAME.equals(name)) {
            Backend.logIn();
        } else {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((ClearableEditText) login.findViewById(R.id.account)).setText(name);
            ((ClearableEditText) login.findViewById(R.id.password)).setText(Backend.LOGIN_PASSWORD);
            login.findViewById(R.id.login).performClick();
            Backend.settle();
        }
        // Clears the intents the login started, so a caller's first getNextStartedActivity returns
        // one its own tap caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    public static String text(Activity a, int id) {
        // The view must be a TextView or a subclass such as Button; any other view throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible; a null
        // intent is allowed, which screens that need no extras rely on.
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        // Settles after setup, so anything the screen requested while starting has been answered
        // before the caller asserts on it.
        Backend.settle();
        return activity;
    }

    /** Withdraws yuan from the P2P account, starting from the withdrawal overview. */
    public static Activity withdrawP2p(String yuan, String password) {
        CashWithdrawalInfoActivity info = open(CashWithdrawalInfoActivity.class, null);
        info.findViewById(R.id.p2p_layout).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        // account_type 1 marks the P2P account on the withdrawal screens, while 2 marks the
        // financing one.
        assertEquals(1, next.getIntExtra("account_type", 0));
        CashWithdrawalActivity withdraw = open(CashWithdrawalActivity.class, next);
        ((ClearableEditText) withdraw.findViewById(R.id.amount)).setText(yuan);
        ((ClearableEditText) withdraw.findViewById(R.id.trade_password)).setText(password);
        withdraw.findViewById(R.id.confirm_cash_withdrawal).performClick();
        Backend.settle();
        // Returned so the caller can check what the confirm tap started, or which toast or dialog
        // it showed.
        return withdraw;
    }

    @Test
    public void withdrawalLowersTheBalanceAndEndsOnTheResult() {
        CashWithdrawalInfoActivity info = open(CashWithdrawalInfoActivity.class, null);
        assertEquals("50,000.00", text(info, R.id.p2p_amount));
        assertEquals("130,000.00", text(info, R.id.available_amount));

        Activity withdraw = withdrawP2p("100", "246810");
        Intent result = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(CashWithdrawalResultActivity.class.getName(), result.getComponent().getClassName());
        CashWithdrawalResultActivity shown = open(CashWithdrawalResultActivity.class, result);
        // 100 yuan requested arrives as 98.00 on the result screen.
        assertEquals("98.00元", text(shown, R.id.amount));
        // The tail matches the P2P card, 6222 **** **** 3445 in MyBankInfoActivityTest.
        assertEquals("尾号3445", text(shown, R.id.bank_card_number));
        shown.findViewById(R.id.banner).performClick();
        assertEquals("https://events.lendco.example/static/invite_friend_new/",
                shadowOf(shown).getNextStartedActivity().getStringExtra("url"));

        info = open(CashWithdrawalInfoActivity.class, null);
        // The balance drops by the requested 100, not the 98.00 received: 50,000.00 becomes
        // 49,900.00.
        assertEquals("49,900.00", text(info, R.id.p2p_amount));
    }

    @Test
    public void aNetAmountUnderOneYuanIsNotSent() {
        Activity withdraw = withdrawP2p("2.5", "246810");
        // A null intent means the refusal happened before any result screen was started.
        assertEquals(null, shadowOf(withdraw).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("实际到账金额需大于等于1元", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The balance is unchanged, so the refused withdrawal did not reach the account.
        assertEquals("50,000.00", text(open(CashWithdrawalInfoActivity.class, null), R.id.p2p_amount));
    }

    @Test
    public void aWrongTradePasswordWithdrawsNothing() {
        Activity withdraw = withdrawP2p("100", "000000");
        assertEquals(null, shadowOf(withdraw).getNextStartedActivity());
        // The wrong password is reported as a toast, and no result screen starts.
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
    }
}
