/*
 * Drives the bid purchase screen end to end against the test Backend: each test logs in, opens
 * SnatchActivity for a bid, types an amount, clicks submit and then checks either the refusal
 * dialog or the screen started next. Robolectric does not launch started activities, so each
 * following screen (confirm, result) is built by hand from the intent captured by
 * Backend.nextStarted, and confirm results are handed back through receiveResult. After each
 * purchase the bid is reopened to check the moved figures. The last test parses a progress reply
 * directly, with no screen involved.
 */
package com.ralriren.investment.android.ui.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.BidStatus;
import com.ralriren.investment.android.entity.SnatchData;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;

/**
 * Robolectric runs the activities, dialogs and main looper on the JVM, so clicks and looper time
 * are driven by hand from the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SnatchActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the whole class, so every test talks to the same backend and logs in
        // again itself; the tests that buy use different bids, 10001 and 30001.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Opens the purchase screen the way a caller would, with the bid id, bid type and account type
     * as extras, and returns it once its startup requests have settled.
     */
    private static SnatchActivity open(long bid, String bidType, int accountType) {
        Intent intent = new Intent()
                .putExtra("bid", bid).putExtra("bidType", bidType).putExtra("accountType", accountType);
        // setup takes the activity through create, start and resume, so its views exist when the
        // method returns.
        SnatchActivity snatch = Robolectric.buildActivity(SnatchActivity.class, intent).setup().get();
        Backend.settle();
        // Advances the main looper clock by three seconds so tasks posted with delays up to that
        // long have run before the caller reads any view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return snatch;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Turns a shown amount into a number, for example "2,000.00元" becomes "2000.00" and then
     * BigDecimal 2000.00, so balances can be compared with arithmetic instead of text.
     */
    private static BigDecimal yuan(Activity activity, int id) {
        return new BigDecimal(text(activity, id).replace(",", "").replace("元", ""));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void buyingABidDebitsTheBalanceAndLowersWhatIsLeft() {
        Backend.logIn();
        SnatchActivity snatch = open(10001L, "p2p", 1);
        // Balance is read before buying so the later check can subtract the charged amount from
        // whatever the seeded balance is.
        BigDecimal balance = yuan(snatch, R.id.rest_available_amount);
        assertEquals(View.GONE, snatch.findViewById(R.id.countdown).getVisibility());
        // Starting figures for bid 10001: 58,000.00 still open to this user and 2,000.00 already
        // bought, with no countdown because the bid is open.
        assertEquals("58,000.00", text(snatch, R.id.available_tender_amount));
        assertEquals("2,000.00元", text(snatch, R.id.you_already_submitted));

        ((EditText) snatch.findViewById(R.id.amount)).setText("1000");
        snatch.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();
        // The confirm intent comes from what SnatchActivity started; it is kept because
        // receiveResult below must be given the same intent.
        Intent confirmIntent = Backend.nextStarted(SnatchConfirmActivity.class);

        SnatchConfirmActivity confirm = Robolectric.buildActivity(SnatchConfirmActivity.class, confirmIntent).setup().get();
        assertEquals("1,000.00", text(confirm, R.id.total));
        // the best red envelope (10 yuan from 1,000 yuan up) comes preselected and is taken off
        assertEquals("10.00元", text(confirm, R.id.red_envelope));
        // 1,000.00 less the 10.00 red envelope gives the 990.00 shown as payable.
        assertEquals("990.00元", text(confirm, R.id.amount));
        confirm.findViewById(R.id.interest_ticket_layout).performClick();
        ListView tickets = (ListView) confirm.findViewById(R.id.interest_listview);
        // Picks the item at position 1 of the opened ticket list, which shows as a 1.00% interest
        // ticket.
        tickets.performItemClick(null, 1, 1);
        assertEquals("1.00%", text(confirm, R.id.interest_ticket));
        confirm.findViewById(R.id.confirm).performClick();
        Backend.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // Robolectric never returns a result on its own, so the confirm screen's result is fed
        // back to the purchase screen, which then starts the result screen.
        shadowOf(snatch).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertNotNull(Backend.nextStarted(SnatchResultActivity.class));

        SnatchActivity again = open(10001L, "p2p", 1);
        // Only 990.00 leaves the balance, because the red envelope covers the other 10.00 of the
        // 1,000.00 bought.
        assertEquals(balance.subtract(new BigDecimal("990.00")), yuan(again, R.id.rest_available_amount));
        // Both bid figures move by the full 1,000.00: 58,000.00 becomes 57,000.00 and 2,000.00
        // becomes 3,000.00.
        assertEquals("57,000.00", text(again, R.id.available_tender_amount));
        assertEquals("3,000.00元", text(again, R.id.you_already_submitted));
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the body text of the most recent dialog, the one the refusals below show.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void amountsUnderTheMinimumOrOverTheBalanceAreRefused() {
        Backend.logIn();
        SnatchActivity snatch = open(10001L, "p2p", 1);
        EditText amount = (EditText) snatch.findViewById(R.id.amount);

        amount.setText("50");
        snatch.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();
        // 50 is under the 100.00 minimum, so the dialog shows this message and the flow stops
        // there.
        assertEquals("最低投资金额为100.00", latestDialogMessage());

        // 55,000 yuan fits the bid but not the 50,000 yuan balance: the server answers errorCode 2
        amount.setText("55000");
        snatch.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();
        assertEquals("您的账户可用余额不足", latestDialogMessage());
        // Neither refused amount starts the confirm screen.
        assertNull(Backend.nextStarted(SnatchConfirmActivity.class));
    }

    @Test
    public void aTransferIsPricedAndBoughtOnTheScreenItself() {
        Backend.logIn();
        SnatchActivity snatch = open(30001L, "p2p", 1);
        BigDecimal balance = yuan(snatch, R.id.rest_available_amount);
        // Transfer 30001 has 12,000.00 left to buy.
        assertEquals("12,000.00", text(snatch, R.id.available_tender_amount));
        ((EditText) snatch.findViewById(R.id.amount)).setText("1000");
        snatch.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();

        // principal 1,000, price adjustment 1 % off, accrued interest 30 * 1000 / 12000
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("转让本金：1,000.00元", text(dialog, R.id.transfer_principal));
        assertEquals("调价：-10.00元", text(dialog, R.id.price_adjustment));
        assertEquals("转让结息：2.50元", text(dialog, R.id.transfer_interest_settlement));
        dialog.findViewById(R.id.confirm).performClick();
        Backend.settle();
        // A transfer skips the confirm screen: confirming the pricing dialog starts the result
        // screen directly.
        assertNotNull(Backend.nextStarted(SnatchResultActivity.class));

        SnatchActivity again = open(30001L, "p2p", 1);
        assertEquals("11,000.00", text(again, R.id.available_tender_amount));
        // The balance pays principal plus settled interest less the adjustment: 1,000.00 − 10.00 +
        // 2.50 = 992.50, while 1,000.00 of principal leaves the 12,000.00 and 11,000.00 remains.
        assertEquals(balance.subtract(new BigDecimal("992.50")), yuan(again, R.id.rest_available_amount));
    }

    @Test
    public void aBidNotYetOpenCountsDownAndHoldsTheConfirmButton() {
        Backend.logIn();
        // opens in twelve hours
        SnatchActivity snatch = open(10002L, "p2p", 1);
        assertEquals(View.VISIBLE, snatch.findViewById(R.id.countdown).getVisibility());
        // Twelve hours less the three seconds idled in open leave 11 whole hours on the hour
        // field.
        assertEquals("11", text(snatch, R.id.hour_value));
        ((EditText) snatch.findViewById(R.id.amount)).setText("1000");
        snatch.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();
        SnatchConfirmActivity confirm = Robolectric.buildActivity(SnatchConfirmActivity.class,
                Backend.nextStarted(SnatchConfirmActivity.class)).setup().get();
        // Runs what the confirm screen posted during startup so its countdown state is in the
        // views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.countdown_layout).getVisibility());
        // While the bid is not yet open, the countdown takes the confirm button's place.
        assertEquals(View.GONE, confirm.findViewById(R.id.confirm).getVisibility());
    }

    @Test
    public void aRotatedConfirmScreenKeepsCountingDown() {
        Backend.logIn();
        SnatchActivity snatch = open(10002L, "p2p", 1);
        ((EditText) snatch.findViewById(R.id.amount)).setText("1000");
        snatch.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();
        SnatchConfirmActivity confirm = Robolectric.buildActivity(SnatchConfirmActivity.class,
                Backend.nextStarted(SnatchConfirmActivity.class)).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.countdown_layout).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.confirm).getVisibility());
    }

    /** bid/progress as endpoints.md gives it, parsed as SnatchActivity parses it. */
    @Test
    public void theProgressReplyParsesIntoWhatTheScreenShows() {
        // Money fields are whole cents: 5800000 shows as 58,000.00, 123456 as 1,234.56, 10000 as
        // 100.00 and 200000 as 2,000.00.
        String reply = "{\"errorCode\":0,\"errorMessage\":\"\",\"data\":{\"amount\":10000000,"
                + "\"maxAmountPerUser\":5800000,\"amountBidAval\":5800000,\"biddingLimitMin\":10000,"
                + "\"currentBalance\":123456,\"leftTimeBeforeOpen\":0,\"platform\":1,\"ischange\":\"0\","
                + "\"agreementName\":\"《借款协议》\",\"bidVo\":{\"status\":11,\"curUserBiddingAmount\":200000,"
                + "\"biddingPercent\":4200,\"openTime\":1500000000000,\"isTransfer\":0,\"isDeposit\":0}}}";
        HttpResult<SnatchData> result = JSON.parseObject(reply, new TypeReference<HttpResult<SnatchData>>() {
        });
        SnatchData data = result.getData();
        assertEquals("58,000.00", data.getMaxAmountPerUserText());
        assertEquals("1,234.56", data.getCurrentBalanceText());
        assertEquals("100.00", data.getBiddingLimitMinText());
        // The reply's status 11 must match BidStatus.BID_OPEN.
        assertEquals(BidStatus.BID_OPEN.getValue().intValue(), data.getBidVo().getStatus());
        assertEquals("2,000.00", data.getBidVo().getCurUserBiddingAmountText());
        assertEquals(1, data.getPlatform());
    }
}
