/*
 * Withdraws 300.00 from the p2p account, finds the pending withdrawal on the frozen-records page
 * and cancels it through its row's button and confirm dialog. The p2p balance is read from
 * CashWithdrawalInfoActivity before and after: 50,000.00 drops to 49,700.00 on withdrawing and
 * returns to 50,000.00 once the cancellation goes through. After cancelling, the page lists an
 * unfreeze entry above the original freeze.
 */
package com.ralriren.investment.android.ui.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.pay.CashWithdrawalActivityTest;
import com.ralriren.investment.android.ui.pay.CashWithdrawalInfoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoneyFreezeRecordFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Opens a new info activity on each call, so the value reflects the backend at that moment and
     * not an earlier screen.
     */
    private static String p2pBalance() {
        CashWithdrawalInfoActivity info = CashWithdrawalActivityTest.open(CashWithdrawalInfoActivity.class, null);
        return CashWithdrawalActivityTest.text(info, R.id.p2p_amount);
    }

    @Test
    public void cancellingAPendingWithdrawalReturnsTheMoney() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        CashWithdrawalActivityTest.withdrawP2p("300", "246810");
        assertEquals("49,700.00", p2pBalance());

        MoneyDetailActivity activity = MoneyDetailActivityTest.open("p2p", "frozen");
        // The "frozen" sub code selects pager page 1, the frozen records.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        Fragment frozen = MoneyDetailActivityTest.page(activity, 1);
        List<String> rows = MoneyDetailActivityTest.rows(frozen);
        // Row 0 is a month header; the pending 300.00 freeze shows its cancel text, while the
        // older 500.00 freeze has none.
        assertEquals("冻结 300.00 取消提现", rows.get(1));
        assertTrue(rows.contains("冻结 500.00"));

        ListView list = frozen.getView().findViewById(R.id.list);
        // Clicks the withdraw view of adapter row 1, the pending freeze, which brings up an
        // AlertDialog to confirm.
        list.getAdapter().getView(1, null, list).findViewById(R.id.withdraw).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertEquals("撤销取现成功\n资金已回到您的示例平台账户", ShadowToast.getTextOfLatestToast());
        // Read again from the same fragment: the new 300.00 unfreeze is newest at 1 and pushes the
        // freeze, now without its cancel text, to 2.
        rows = MoneyDetailActivityTest.rows(frozen);
        assertEquals("解冻 300.00", rows.get(1));
        assertEquals("冻结 300.00", rows.get(2));
        assertEquals("50,000.00", p2pBalance());
    }
}
