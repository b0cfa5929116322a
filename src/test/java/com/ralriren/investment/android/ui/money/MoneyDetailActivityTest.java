/*
 * Opens MoneyDetailActivity, optionally on a given account tab and sub-page, and reads its
 * statement pages as lists of plain strings so tests can compare rows by text. open puts the tab
 * codes into the intent only when a tab is given, page reaches a page through the pager's adapter,
 * and rows turns each adapter position into either a "# " month header or the row's visible texts.
 * The test checks the default tab's statement, then selects the second account tab and reads page
 * 0 again. The other money tests reuse these three helpers.
 */
package com.ralriren.investment.android.ui.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.pay.CashWithdrawalActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoneyDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    static MoneyDetailActivity open(String tab, String subTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyDetailActivity.class);
        // With a null tab no extras are set at all, so the activity chooses its own tab and subTab
        // is ignored.
        if (tab != null) {
            intent.putExtra("tab_code", tab).putExtra("tab_sub_code", subTab);
        }
        return CashWithdrawalActivityTest.open(MoneyDetailActivity.class, intent);
    }

    /** The page (0 statement, 1 frozen records) of the current account tab. */
    static Fragment page(MoneyDetailActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Each row of a page's list as text: a month header, or the row's texts joined by spaces. */
    static List<String> rows(Fragment page) {
        ListView list = page.getView().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row afresh, so a row never shows
            // text left from another position.
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.header_text);
            if (header != null) {
                out.add("# " + header.getText());
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (int id : new int[]{R.id.action, R.id.actionAmount, R.id.balance, R.id.withdraw}) {
                TextView t = row.findViewById(id);
                // Only shown, non-empty fields are joined, in the fixed order action, amount,
                // balance, withdraw, with no stray spaces: a frozen row reads "冻结 500.00", or "冻结
                // 300.00 取消提现" when its withdraw text is shown.
                if (t != null && t.getVisibility() == View.VISIBLE && t.length() > 0) {
                    sb.append(sb.length() > 0 ? " " : "").append(t.getText());
                }
            }
            out.add(sb.toString());
        }
        return out;
    }

    @Test
    public void showsEachAccountsStatementGroupedByMonth() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        MoneyDetailActivity activity = open(null, null);
        List<String> financing = rows(page(activity, 0));
        // Two month headers and two entries: header, investment, header, deposit. The balances
        // chain: 85,000.00 after the deposit less 5,000.00 invested leaves 80,000.00.
        assertEquals(4, financing.size());
        assertEquals("投资 -5,000.00 余80,000.00元", financing.get(1));
        assertEquals("充值 +85,000.00 余85,000.00元", financing.get(3));
        assertEquals(true, financing.get(0).startsWith("# ") && financing.get(2).startsWith("# "));

        ((TabLayout) activity.findViewById(R.id.account_tabs)).getTabAt(1).select();
        // The main looper is idled and the backend settled before reading, so page 0 reflects the
        // newly selected account rather than the first.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        List<String> p2p = rows(page(activity, 0));
        assertEquals("投资 -2,000.00 余50,000.00元", p2p.get(1));
        assertEquals("充值 +92,500.00 余92,500.00元", p2p.get(p2p.size() - 1));
    }
}
