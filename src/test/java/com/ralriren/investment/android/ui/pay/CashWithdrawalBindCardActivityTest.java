/*
 * Tests CashWithdrawalBindCardActivity, reached in two ways: adding a financing card from the
 * withdrawal overview (op 0), and editing the P2P card's branch through MyBankInfoActivity's
 * update button. pick serves every list step: it takes the latest for-result request, has pickRow
 * choose a row, hands the result back and idles the main looper. Choosing a province resets the
 * city and branch, a municipality fills in its own city, and a branch can come from the list or be
 * typed into the search screen. Saving is checked by reopening the overview or the edit screen and
 * reading the stored values back.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.common.SelectCityActivity;
import com.ralriren.investment.android.ui.common.SelectProvinceActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The financing account gets a withdrawal card: bank and number, then province, city and branch. */
@RunWith(RobolectricTestRunner.class)
public class CashWithdrawalBindCardActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Opens the list screen the activity started last for a result, picks row n and returns it. */
    private static Intent pick(Activity host, Class<?> list, int n) throws Exception {
        // getNextStartedActivityForResult takes the most recent for-result request off the queue,
        // so each pick consumes exactly the request its tap made.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(list.getName(), intent.getComponent().getClassName());
        Intent data = BindFinancingCardActivityTest.pickRow(intent, n);
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, data);
        // Runs the main-looper work queued when the result arrives, so the host's labels show the
        // pick before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the list's own intent rather than the result, so the caller can check what was
        // passed to the list, such as the province code the city list got.
        return intent;
    }

    private static CashWithdrawalBindCardActivity openFromWithdrawalOverview() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        CashWithdrawalInfoActivity info = CashWithdrawalActivityTest.open(CashWithdrawalInfoActivity.class, null);
        info.findViewById(R.id.financing_add_bank_card_layout).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        // The overview's add-card entry opens the screen with op 0; a missing extra reads as -1
        // and fails.
        assertEquals(0, intent.getIntExtra("op", -1));
        return CashWithdrawalActivityTest.open(CashWithdrawalBindCardActivity.class, intent);
    }

    @Test
    public void bindsAWithdrawalCardWithItsBranchAndGoesOnToWithdraw() throws Exception {
        CashWithdrawalBindCardActivity bind = openFromWithdrawalOverview();
        assertEquals("开户人姓名：王**", CashWithdrawalActivityTest.text(bind, R.id.name));
        bind.findViewById(R.id.select_bank).performClick();
        pick(bind, FinancingSelectBankActivity.class, 0);
        assertEquals("中国工商银行", CashWithdrawalActivityTest.text(bind, R.id.select_bank));
        ((ClearableEditText) bind.findViewById(R.id.bank_card_number)).setText("6222020200556677889");
        bind.findViewById(R.id.next_step).performClick();
        // Idled so work the next-step tap posted to the main looper has run before the branch
        // fields are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The bind button stays disabled while the province, city and branch are still unset.
        assertFalse(bind.findViewById(R.id.bind_card).isEnabled());
        bind.findViewById(R.id.select_province_layout).performClick();
        pick(bind, SelectProvinceActivity.class, 2);
        assertEquals("广东省", CashWithdrawalActivityTest.text(bind, R.id.select_province));
        // Picking a province resets the city to its prompt.
        assertEquals("请选择市", CashWithdrawalActivityTest.text(bind, R.id.select_city));
        bind.findViewById(R.id.select_city_layout).performClick();
        Intent city = pick(bind, SelectCityActivity.class, 0);
        // The city list was started with the chosen province's code, "440000" for row 2.
        assertEquals("440000", city.getStringExtra("code"));
        assertEquals("广州市", CashWithdrawalActivityTest.text(bind, R.id.select_city));
        bind.findViewById(R.id.branch_bank_layout).performClick();
        pick(bind, SearchBranchBankActivity.class, 0);
        assertEquals("中国工商银行广州天河支行", CashWithdrawalActivityTest.text(bind, R.id.branch_bank_layout));

        bind.findViewById(R.id.bind_card).performClick();
        Backend.settle();
        Intent withdraw = shadowOf(bind).getNextStartedActivity();
        assertEquals(CashWithdrawalActivity.class.getName(), withdraw.getComponent().getClassName());
        // After binding, the screen goes straight on to withdraw from the financing account,
        // account_type 2.
        assertEquals(2, withdraw.getIntExtra("account_type", 0));

        CashWithdrawalInfoActivity info = CashWithdrawalActivityTest.open(CashWithdrawalInfoActivity.class, null);
        assertEquals("中国工商银行", CashWithdrawalActivityTest.text(info, R.id.financing_bank_name));
        // The overview shows the new card with only its first and last four digits:
        // 6222020200556677889 becomes 6222 **** **** 7889.
        assertEquals("6222 **** **** 7889", CashWithdrawalActivityTest.text(info, R.id.financing_bank_card_number));
    }

    private static CashWithdrawalBindCardActivity editP2pBranch() {
        MyBankInfoActivity mine = CashWithdrawalActivityTest.open(MyBankInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBankInfoActivity.class).putExtra("accountType", 1));
        // The update button opens the bind screen in edit mode for the P2P card, accountType 1.
        mine.findViewById(R.id.update).performClick();
        return CashWithdrawalActivityTest.open(CashWithdrawalBindCardActivity.class,
                shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void aMunicipalityFillsInItsCityAndABranchMayBeTypedIn() throws Exception {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        CashWithdrawalBindCardActivity edit = editP2pBranch();
        assertEquals("中国工商银行北京西单支行", CashWithdrawalActivityTest.text(edit, R.id.branch_bank_layout));
        // In edit mode the stored branch is filled in and the button reads "save".
        assertEquals("保存", CashWithdrawalActivityTest.text(edit, R.id.bind_card));

        edit.findViewById(R.id.select_province_layout).performClick();
        pick(edit, SelectProvinceActivity.class, 0);
        // Row 0 is a municipality, so its name fills the city at once and the branch falls back to
        // its placeholder.
        assertEquals("北京市", CashWithdrawalActivityTest.text(edit, R.id.select_city));
        assertEquals("支行名称", CashWithdrawalActivityTest.text(edit, R.id.branch_bank_layout));

        edit.findViewById(R.id.branch_bank_layout).performClick();
        // Not done through pick: the branch is typed into the search box and confirmed, not chosen
        // from a row.
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        SearchBranchBankActivity search = CashWithdrawalActivityTest.open(SearchBranchBankActivity.class, intent);
        // The search list starts with the 2 branches the stub offers for this city.
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.list)).getAdapter().getItemCount());
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("中国工商银行北京望京支行", false);
        search.findViewById(R.id.confirm).performClick();
        // The result set by the confirm tap is handed back by hand, as pick does for a row.
        shadowOf(edit).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        edit.findViewById(R.id.bind_card).performClick();
        Backend.settle();

        // Reopening the editor shows the municipality and the typed branch, so the save reached
        // the backend.
        edit = editP2pBranch();
        assertEquals("北京市", CashWithdrawalActivityTest.text(edit, R.id.select_province));
        assertEquals("中国工商银行北京望京支行", CashWithdrawalActivityTest.text(edit, R.id.branch_bank_layout));
    }
}
