/*
 * Checks the claim transfer screen. It reads the remaining principal, sets a percentage and checks
 * the price adjustment and fee derived from it, then confirms the listing. It then expects the
 * same claim's detail screen to show a disabled transferring button.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Reads the shown text of the TextView with the given id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The claim's id, type and title passed as extras to the transfer screen.
     */
    private static Intent claim() {
        return new Intent().putExtra("bid", 10005L).putExtra("bidType", "p2p").putExtra("title", "个人经营贷-A005");
    }

    @Test
    public void aDiscountedClaimIsListedAndThenShowsAsTransferring() {
        Backend.logIn();
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, claim()).setup().get();
        Backend.settle();
        // Amounts are shown with thousands separators, so commas are stripped before parsing
        // below.
        String principal = text(activity, R.id.transfer_principal);
        assertEquals("0.00", text(activity, R.id.price_adjustment));

        // 98.5 % of the remaining principal: the price drops by 1.5 % and the fee follows it.
        ((EditText) activity.findViewById(R.id.percent)).setText("98.5");
        Backend.settle();
        // Worked example: a principal of 10,000.00 at 98.5 gives an adjustment of -150.00 and a
        // fee of 10,000 × 0.985 × 0.005 = 49.25. The 0.011 tolerance allows for rounding to cents.
        double left = Double.parseDouble(principal.replace(",", ""));
        assertEquals(-left * 0.015, Double.parseDouble(text(activity, R.id.price_adjustment).replace(",", "")), 0.011);
        assertEquals(left * 0.985 * 0.005, Double.parseDouble(text(activity, R.id.transfer_service_charge).replace(",", "")), 0.011);

        // Submitting opens a confirm dialog, and pressing its positive button lists the claim.
        // After that the screen finishes with RESULT_OK.
        activity.findViewById(R.id.agree_protocol_and_transfer_tender).performClick();
        Backend.settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Intent intent = new Intent().putExtra("bid", 10005L).putExtra("bidType", "p2p");
        // A new detail screen for the same bid reads the transferring state back from the backend.
        InvestmentDetailActivity detail = Robolectric.buildActivity(InvestmentDetailActivity.class, intent).setup().get();
        Backend.settle();
        Button transfer = (Button) detail.findViewById(R.id.transfer);
        assertEquals("转让中", transfer.getText().toString());
        assertFalse(transfer.isEnabled());
    }
}
