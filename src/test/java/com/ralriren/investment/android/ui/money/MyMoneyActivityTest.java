/*
 * Checks MyMoneyActivity's capital figures and the gates in front of its recharge and withdrawal
 * buttons. open builds the activity and settles the backend so the balances are loaded before any
 * text is read. The withdrawal button is tried signed out, then as a user without a real name,
 * then without a trade password, and last with all three met. Those give LoginActivity, a hint
 * dialog, another hint dialog and CashWithdrawalInfoActivity in turn. The trade password state is
 * set directly through the default shared preferences key trade_password_status.
 */
package com.ralriren.investment.android.ui.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.pay.BindFinancingCardActivity;
import com.ralriren.investment.android.ui.pay.CashWithdrawalActivityTest;
import com.ralriren.investment.android.ui.pay.CashWithdrawalInfoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyMoneyActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static MyMoneyActivity open() {
        MyMoneyActivity activity = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        Backend.settle();
        return activity;
    }

    private static String text(MyMoneyActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCapitalOfBothAccountsAndOpensTheStatement() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        MyMoneyActivity activity = open();
        // 50,000.00 free and 500.00 frozen in p2p match what the freeze-record test sees for the
        // same user; the total is only checked to be non-empty.
        assertEquals("50,000.00", text(activity, R.id.current_balance_p2p));
        assertEquals("500.00", text(activity, R.id.blocked_balance_p2p));
        assertEquals("80,000.00", text(activity, R.id.current_balance_huli));
        assertTrue(text(activity, R.id.total).length() > 0);

        Toolbar toolbar = activity.findViewById(R.id.id_toolbar);
        // Calls the menu handler directly with the toolbar's statement item instead of clicking
        // it, and the started intent must target MoneyDetailActivity.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_money_statement));
        assertEquals(MoneyDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // without a financing card, recharging starts with binding one
        activity.findViewById(R.id.recharge).performClick();
        // getNextStartedActivity already popped the statement intent above, so the one read here
        // is the recharge click's.
        Backend.settle();
        assertEquals(BindFinancingCardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawalIsGatedOnLoginRealNameAndTradePassword() {
        // Starts signed out so the first click meets the login gate.
        User.clearUser(RuntimeEnvironment.getApplication());
        MyMoneyActivity activity = open();
        activity.findViewById(R.id.cash_withdrawal).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        CashWithdrawalActivityTest.logInAs("new_lender");
        activity.findViewById(R.id.cash_withdrawal).performClick();
        // The real-name gate shows a dialog instead of starting an activity; its message is
        // compared with the string resource.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_real_name_auth_hint),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // recharging asks for the real name too, and goes on once it is entered
        activity.findViewById(R.id.recharge).performClick();
        Backend.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's start of FillUserDataActivity be
        // recorded; a RESULT_OK from it is then fed back, and once settled a dialog is showing
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(Backend.nextStarted(FillUserDataActivity.class), Activity.RESULT_OK, null);
        Backend.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        // Written with commit, which returns only after the value is stored, so the flag is in
        // place before the next click; false brings the trade-password hint.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("trade_password_status", false).commit();
        activity.findViewById(R.id.cash_withdrawal).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_trade_password_hint),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("trade_password_status", true).commit();
        // Earlier clicks may have left recorded starts, so they are dropped to make the asserted
        // intent the final click's.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.cash_withdrawal).performClick();
        assertEquals(CashWithdrawalInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
