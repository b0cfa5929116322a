/*
 * Fills the p2p statement past one page with eight withdrawals and checks that pulling at its end
 * appends the next page and then stops offering more. The swipe layout's direction shows which
 * pulls are left: BOTH while another page may follow, TOP once a load comes back empty. Rows are
 * counted without month headers through items.
 */
package com.ralriren.investment.android.ui.money;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.pay.CashWithdrawalActivityTest;
import com.ralriren.investment.android.widget.refresh.MultiSwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The statement pages by ten rows: a pull at its end asks for the next page. */
@RunWith(RobolectricTestRunner.class)
public class MoneyDetailFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aPullAtTheEndOfTheStatementLoadsTheNextPage() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        // Together with the account's earlier entries these give 11 statement items, one more than
        // the first page of ten.
        for (int i = 0; i < 8; i++) {
            CashWithdrawalActivityTest.withdrawP2p("3", "246810");
        }
        MoneyDetailActivity activity = MoneyDetailActivityTest.open("p2p", "detail");
        Fragment statement = MoneyDetailActivityTest.page(activity, 0);
        MultiSwipeRefreshLayout swipe = statement.getView().findViewById(R.id.swipe_refresh);
        SwipeRefreshLayoutTest.layOut(swipe);
        assertEquals(10, items(MoneyDetailActivityTest.rows(statement)));
        assertEquals(SwipeRefreshLayoutDirection.BOTH, swipe.getDirection());

        // Dragging from y 700 up to 100 pulls at the bottom of the list and loads page 2; its
        // single item is the oldest, the deposit, so it lands last.
        SwipeRefreshLayoutTest.drag(swipe, 700, 100);
        Backend.settle();
        List<String> all = MoneyDetailActivityTest.rows(statement);
        assertEquals(11, items(all));
        assertEquals("充值 +92,500.00 余92,500.00元", all.get(all.size() - 1));

        // page 3 is empty: the rows stay and only a pull from the top is left
        SwipeRefreshLayoutTest.layOut(swipe);
        // The same bottom pull again, now against the 11-item list; the count stays at 11.
        SwipeRefreshLayoutTest.drag(swipe, 700, 100);
        Backend.settle();
        assertEquals(11, items(MoneyDetailActivityTest.rows(statement)));
        assertEquals(SwipeRefreshLayoutDirection.TOP, swipe.getDirection());
    }

    /**
     * Headers start with "# " and are skipped; for example header, row, header, row counts 2.
     */
    private static int items(List<String> rows) {
        int n = 0;
        for (String row : rows) {
            n += row.startsWith("# ") ? 0 : 1;
        }
        return n;
    }
}
