/*
 * Tests the red envelope screen. Before each test a fresh MyRedEnvelopeActivity is opened, signed
 * in and settled. Row counts come from the adapter wrapped inside the list's
 * HeaderViewListAdapter, and totals come from the header text views. One test checks the three
 * seeded envelopes and shows that an exchange code adds a fourth. Another shows a wrong code is
 * refused and the dialog comes back. The third switches the status spinner to the used and expired
 * lists. exchange opens the code dialog, types the code, confirms and settles.
 */
package com.ralriren.investment.android.ui.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRedEnvelopeActivityTest {

    /**
     * Rebuilt by open before every test, so each test starts from a newly loaded screen.
     */
    private MyRedEnvelopeActivity mActivity;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void open() {
        Backend.logIn();
        mActivity = Robolectric.buildActivity(MyRedEnvelopeActivity.class).setup().get();
        Backend.settle();
    }

    private ListView list() {
        return mActivity.findViewById(R.id.list);
    }

    private int rows() {
        // Counts only the wrapped adapter, so header views are not counted as envelopes.
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * The dialog is the latest one shown after the click. Its positive button submits the code,
     * and settling lets the response update both the list and the totals.
     */
    private void exchange(String code) {
        mActivity.findViewById(R.id.exchange_red_envelope_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ClearableEditText) dialog.findViewById(R.id.red_envelope_key_input)).setText(code);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
    }

    @Test
    public void showsUnusedEnvelopesWithTotalsAndAnExchangeCodeAddsOne() {
        // seed: 50 + 10 usable now, 100 not yet effective
        assertEquals(3, rows());
        assertEquals("当前可用红包（元）", text(R.id.first_title));
        assertEquals("160.00", text(R.id.first_value));
        assertEquals("100.00", text(R.id.second_value));
        // This read goes through the header-wrapping adapter, so the index counts any header
        // views, unlike rows().
        View row = list().getAdapter().getView(1, null, list());
        assertTrue(((TextView) row.findViewById(R.id.usage)).getText().toString().startsWith("使用条件："));

        exchange("WELCOME2017");

        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, rows());
        // 180 - 160 = 20, so the envelope gained by the exchange adds 20.00 to the first total.
        assertEquals("180.00", text(R.id.first_value));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheDialogComesBack() {
        // Follows the same dialog path as the successful exchange, with a code the backend does
        // not accept.
        exchange("NO-SUCH-CODE");

        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
        // After the refusal, the latest dialog is showing again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, rows());
    }

    @Test
    public void theStatusSpinnerLoadsUsedAndExpiredEnvelopes() {
        Toolbar toolbar = mActivity.findViewById(R.id.id_toolbar);
        // Found by type among the toolbar's children, as in the coupon test. If no Spinner were
        // present, the setSelection below would throw a NullPointerException.
        Spinner spinner = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                spinner = (Spinner) toolbar.getChildAt(i);
            }
        }
        // The main looper is idled to deliver the selection, and settling finishes the reload of
        // the used list.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        assertEquals("已用红包（元）", text(R.id.first_title));
        assertEquals(1, rows());
        assertEquals("20.00", text(R.id.first_value));
        // The used list has only one total, so the second header block is hidden.
        assertEquals(View.GONE, mActivity.findViewById(R.id.second_layout).getVisibility());

        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        assertEquals("已过期红包（元）", text(R.id.first_title));
        assertEquals(1, rows());
        assertEquals("30.00", text(R.id.first_value));
    }
}
