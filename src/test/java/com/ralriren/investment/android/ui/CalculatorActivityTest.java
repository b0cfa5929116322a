/*
 * Opens the loan calculator the way a bid page's JavaScript call does, then checks the amount,
 * rate, period and return it shows. Each test builds a WebViewActivity for a bid, passes a JSON
 * argument to JsCommunication.calculate, and builds CalculatorActivity from the intent that call
 * started. The expected figures follow amount × annual rate × months / 12, repaid together with
 * the principal in a single payment.
 */
package com.ralriren.investment.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.JsCommunication;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Opens the calculator as a bid page's calculate call does. */
    private static CalculatorActivity open(String bidId, String productType, int accountType, String bidAmount) {
        Intent page = new Intent().putExtra("url", "https://m.lendco.example/1.1/bid/detail/" + bidId);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The JSON is built by concatenation: bidId, productType and bidAmount go in as quoted
        // strings, and accountType goes in as a bare number.
        new JsCommunication(web).calculate("{\"bidId\":\"" + bidId + "\",\"productType\":\"" + productType
                + "\",\"accountType\":" + accountType + ",\"bidAmount\":\"" + bidAmount + "\"}");
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                Backend.nextStarted(CalculatorActivity.class)).setup().get();
        // The looper is idled and the backend settled after setup, so the bid's details and the
        // first result are filled in before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        return calculator;
    }

    private static String text(CalculatorActivity activity, int id) {
        // Reads from the decor view so that any TextView in the window can be found; the View
        // overload also serves rows the adapter builds outside the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theReturnIsComputedFromTheAmountEntered() {
        // 7.00 % a year for 6 months, paid back at the end
        CalculatorActivity calculator = open("40001", "jjs", 2, "400000");
        ClearableEditText input = (ClearableEditText) calculator.findViewById(R.id.amount_input);
        assertEquals("10000", input.getText().toString());
        // 10000 at 7.00 % for 6 months gives 10000 × 0.07 × 6 / 12 = 350.00.
        assertEquals("350.00", text(calculator, R.id.profit_amount));
        assertEquals("7.00%", text(calculator, R.id.percent));
        assertEquals("6个月", text(calculator, R.id.period));

        input.setText("20000");
        calculator.findViewById(R.id.calc).performClick();
        Backend.settle();
        // Doubling the amount doubles the return: 20000 × 0.07 × 6 / 12 = 700.00.
        assertEquals("20,000.00", text(calculator, R.id.principal_amount));
        assertEquals("700.00", text(calculator, R.id.profit_amount));
        ListView plan = (ListView) calculator.findViewById(R.id.list);
        // After the header rows are subtracted, one repayment row is left. Position 1 is that row,
        // the first one after the header, and it shows 20,000.00 + 700.00.
        assertEquals(1, plan.getCount() - plan.getHeaderViewsCount());
        assertEquals("20,700.00", text(plan.getAdapter().getView(1, null, plan), R.id.amount));
    }

    @Test
    public void anAmountOverTheBidsIsNotComputed() {
        // This bid allows 5000, so an entry of 6000 is refused with a toast and the earlier return
        // must stay as it was.
        CalculatorActivity calculator = open("10001", "p2p", 1, "5000");
        assertEquals("云帆金融", text(calculator, R.id.platform));
        String before = text(calculator, R.id.profit_amount);
        ((ClearableEditText) calculator.findViewById(R.id.amount_input)).setText("6000");
        calculator.findViewById(R.id.calc).performClick();
        Backend.settle();
        assertEquals("请检查您输入的金额", ShadowToast.getTextOfLatestToast());
        assertEquals(before, text(calculator, R.id.profit_amount));
    }

    @Test
    public void aCallWithoutAnAmountFallsBackToTheDefault() {
        Intent page = new Intent().putExtra("url", "https://m.lendco.example/1.1/bid/detail/40001");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The call omits bidAmount, yet the calculator still starts at 10000 and shows the same
        // 350.00 as the first test.
        new JsCommunication(web).calculate("{\"bidId\":\"40001\",\"productType\":\"jjs\",\"accountType\":2}");
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                Backend.nextStarted(CalculatorActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        assertEquals("10000", ((ClearableEditText) calculator.findViewById(R.id.amount_input)).getText().toString());
        assertEquals("350.00", text(calculator, R.id.profit_amount));
    }
}
