/*
 * Checks the redeem flow end to end. A 500 redeem from the 10,000.00 holding is confirmed through
 * a dialog and finishes the screen with a success toast. Afterwards the detail screen shows
 * 9,500.00 with two records, and the account's available balance has grown by exactly the dialog's
 * total. A 20000 request is refused with a toast. redeem() types an amount and presses the button,
 * and balance() reads the available balance from a fresh MyAccountActivity, so it can be sampled
 * before and after.
 */
package com.ralriren.investment.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Reads a view's text by id, assuming it is a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The first settle lets the holding load before the amount is entered. The second settle lets
     * whatever the button click produced, a confirmation dialog or a refusal toast, come up before
     * the caller inspects it.
     */
    private static RedeemActivity redeem(String yuan) {
        RedeemActivity a = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        Backend.settle();
        ClearableEditText input = (ClearableEditText) a.findViewById(R.id.amount_input);
        input.setText(yuan);
        shadowOf(a).setCurrentFocus(input.getInputEditText()); // the typed-in field has the focus
        a.findViewById(R.id.redeem_button).performClick();
        Backend.settle();
        return a;
    }

    /** The available balance the account screen's "current assets" chart shows. */
    private static BigDecimal balance() {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) account.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page is matched by its title text, not by position, because pager child order is
            // not relied on.
            if ("当前资产".equals(((TextView) page.findViewById(R.id.title)).getText().toString())) {
                // Commas are stripped so that, for example, "1,234.56" parses as the BigDecimal
                // 1234.56.
                return new BigDecimal(((TextView) page.findViewById(R.id.available_balance)).getText().toString().replace(",", ""));
            }
        }
        throw new AssertionError("no current assets chart");
    }

    @Test
    public void aRedeemMovesTheMoneyBackToTheBalance() {
        Backend.logIn();
        // The starting balance is sampled before the redeem so that the final check compares a
        // difference, not a fixed figure.
        BigDecimal before = balance();
        RedeemActivity a = redeem("500");
        assertEquals("10,000.00元", text(a, R.id.money));
        // whole yuan only, as the amount is parsed as an int
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((ClearableEditText) a.findViewById(R.id.amount_input)).getInputEditText().getInputType());
        // The confirmation is whatever dialog was shown last; its amount line reads 500.00元 for
        // the typed 500.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("500.00元", ((TextView) confirm.findViewById(R.id.redeemAmount)).getText().toString());
        // The total is read as displayed rather than assumed equal to the amount, because it feeds
        // both the expected toast and the balance check.
        String total = ((TextView) confirm.findViewById(R.id.totalAmount)).getText().toString();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        // After confirming, the redeem screen must finish and the toast must quote the same total
        // the dialog showed.
        assertTrue(a.isFinishing());
        assertTrue(ShadowToast.showedToast("转出成功，" + total + "已转入账户余额"));

        CurrentAccountDetailActivity detail = Robolectric.buildActivity(CurrentAccountDetailActivity.class).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
        // 10,000.00 minus the 500 redeemed leaves 9,500.00, and the transfer-out adds a second
        // record.
        assertEquals("9,500.00", text(detail, R.id.first_value));
        assertEquals("共2条记录", text(detail, R.id.count));
        // The total's unit suffix and commas are stripped before adding. For example, a total of
        // "500.00元" must raise the balance by 500.00.
        assertEquals(before.add(new BigDecimal(total.replace("元", "").replace(",", ""))), balance());
    }

    @Test
    public void moreThanTheHoldingIsRefused() {
        Backend.logIn();
        // 20000 exceeds the 10,000.00 holding, so the click must produce a toast whose text starts
        // with the maximum-amount prefix instead of a confirmation.
        redeem("20000");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("最多可转出"));
    }
}
