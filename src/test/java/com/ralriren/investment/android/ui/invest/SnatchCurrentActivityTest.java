/*
 * Covers the flexible-savings purchase screen, which is reached from a web page: open loads the
 * product page in WebViewActivity, makes the same doCurrent bridge call the page would, and builds
 * SnatchCurrentActivity from the intent this starts. submit types an amount, clicks submit and
 * returns the refusal message of any dialog still showing, or null. Accepted amounts go on to the
 * confirm screen, whose result is passed back by hand before the result screen intent is checked
 * and the screen reopened to see the balance moved.
 */
package com.ralriren.investment.android.ui.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.JsCommunication;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SnatchCurrentActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once per class; each test logs in again and opens a fresh screen.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Opens the screen as the XJG page's doCurrent call does. */
    private static SnatchCurrentActivity open() {
        Intent page = new Intent().putExtra("url", "https://m.lender.example/hqb/1.6/detail/XJG").putExtra("title", "小金罐");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Same bridge payload the product page sends, naming product type HQB and sub index XJG.
        new JsCommunication(web).doCurrent("{\"productType\":\"HQB\",\"subIndex\":\"XJG\",\"title\":\"小金罐\"}");
        // Robolectric only records the start, so the screen is built from the captured intent.
        Intent intent = Backend.nextStarted(SnatchCurrentActivity.class);
        SnatchCurrentActivity current = Robolectric.buildActivity(SnatchCurrentActivity.class, intent).setup().get();
        Backend.settle();
        // Runs the UI work posted after the loaded figures arrive, before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog is showing after the submit, which the callers take to mean the
     * amount was accepted.
     */
    private static String submit(SnatchCurrentActivity current, String amount) {
        ((EditText) current.findViewById(R.id.amount)).setText(amount);
        current.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void buyingXjgMovesTheAmountFromTheBalance() {
        Backend.logIn();
        SnatchCurrentActivity current = open();
        assertEquals("小金罐", text(current, R.id.title));
        assertEquals("4.50%", text(current, R.id.apr));
        assertEquals("80,000.00", text(current, R.id.available));
        assertEquals("我已转入10,000.00元", text(current, R.id.already_buy));

        // 2000.50 passes every check, so no dialog shows and the confirm screen is started
        // instead.
        assertNull(submit(current, "2000.50"));
        Intent confirmIntent = Backend.nextStarted(SnatchConfirmActivity.class);
        SnatchConfirmActivity confirm = Robolectric.buildActivity(SnatchConfirmActivity.class, confirmIntent).setup().get();
        assertEquals("确认转入", text(confirm, R.id.title));
        assertEquals("2,000.50", text(confirm, R.id.total));
        confirm.findViewById(R.id.confirm).performClick();
        Backend.settle();
        // Hands the confirm result back as the system would; this is what makes the purchase
        // screen start the result screen.
        shadowOf(current).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        Intent result = Backend.nextStarted(SnatchResultActivity.class);
        assertEquals("HQB", result.getStringExtra("productType"));
        // The amount is formatted with grouping and two decimals in the result tip.
        assertEquals("成功转入2,000.50元", result.getStringExtra("result_tip"));

        SnatchCurrentActivity again = open();
        // 80,000.00 − 2,000.50 = 77,999.50 available, and 10,000.00 + 2,000.50 = 12,000.50 bought.
        assertEquals("77,999.50", text(again, R.id.available));
        assertEquals("我已转入12,000.50元", text(again, R.id.already_buy));
    }

    @Test
    public void amountsOutOfLimitsOrOverTheBalanceAreRefused() {
        Backend.logIn();
        SnatchCurrentActivity current = open();
        assertEquals("最低转入100.00元", submit(current, "50"));
        // 500001 exceeds the upper limit, so only the start of the message is fixed.
        assertTrue(submit(current, "500001").startsWith("您最多还可转入"));
        // within the limits but over the 80,000 yuan balance: couponAllowed answers errorCode 3
        assertEquals("您的理财可用余额不足", submit(current, "90000"));
        assertNull(Backend.nextStarted(SnatchConfirmActivity.class));
    }

    @Test
    public void aLoneDecimalPointIsRefusedAsNoAmount() {
        Backend.logIn();
        SnatchCurrentActivity current = open();
        ((EditText) current.findViewById(R.id.amount)).setText(".");
        current.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        // Read right after the click with no Backend.settle in between, so the lone "." is refused
        // as a bad amount format before anything else.
        assertEquals("金额格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.nextStarted(SnatchConfirmActivity.class));
    }
}
