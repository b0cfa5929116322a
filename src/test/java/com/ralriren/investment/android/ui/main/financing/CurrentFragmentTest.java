/*
 * Reaches the invest tab through FinancingFragmentTest.openInvestTab, selects its third financing
 * tab and checks that CurrentFragment lists one product with its formatted rate, minimum amounts
 * and remaining quota. The product's buy button opens its page in WebViewActivity.
 */
package com.ralriren.investment.android.ui.main.financing;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Reads the text of the TextView with this id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCurrentProductIsListedAndItsBuyOpensItsPage() {
        FinancingFragment financing = FinancingFragmentTest.openInvestTab();
        ((TabLayout) financing.getView().findViewById(R.id.financing_tabs)).getTabAt(2).select();
        Backend.settle();
        CurrentFragment current = (CurrentFragment) FinancingFragmentTest.shown(financing);
        ListView list = (ListView) current.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 is used without a header offset, unlike the bid lists in
        // FinancingFragmentTest.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4.50", text(row, R.id.apr));
        assertEquals("100.00元起投", text(row, R.id.invest_amount));
        assertEquals("1,000.00元起投", text(row, R.id.first_invest_amount_hint));
        assertEquals("剩余额度500,000.00元", text(row, R.id.notice));

        // The buy button is a separate click target inside the row.
        row.findViewById(R.id.buy).performClick();
        assertEquals("https://m.lender.example/hqb/1.6/detail/XJG",
                Backend.nextStarted(WebViewActivity.class).getStringExtra("url"));
    }
}
