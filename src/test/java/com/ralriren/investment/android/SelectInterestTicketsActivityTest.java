/*
 * Checks the interest-ticket picker, which returns its choice as a JSON string for a JavaScript
 * callback. Picking the preselected ticket sends its id, the "don't use" button sends empty data,
 * and an unknown bid shows the server's message and a zero ticket count. open() passes the bid and
 * the preselected ticket id as intent extras, and jsParam() checks that the screen finished with
 * SELECT_RESULT_CODE before parsing its result.
 */
package com.ralriren.investment.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectInterestTicketsActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Uses bid "10001", the bid whose ticket list the tests expect.
     */
    private static SelectInterestTicketsActivity open(long selected) {
        return open("10001", selected);
    }

    private static SelectInterestTicketsActivity open(String bidId, long selected) {
        // The bid id goes in as a String and the ticket id as a long; the tests pass -1 when no
        // ticket is preselected.
        Intent intent = new Intent().putExtra("bidId", bidId).putExtra("interestTicketId", selected);
        SelectInterestTicketsActivity a = Robolectric.buildActivity(SelectInterestTicketsActivity.class, intent)
                .setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Must be called only after the screen has finished, because it asserts finishing and the
     * result code before reading the JS_PARAM string extra as JSON.
     */
    private static JSONObject jsParam(SelectInterestTicketsActivity a) {
        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(SelectInterestTicketsActivity.SELECT_RESULT_CODE, shadow.getResultCode());
        return JSON.parseObject(shadow.getResultIntent().getStringExtra(SelectInterestTicketsActivity.JS_PARAM));
    }

    @Test
    public void thePickedTicketGoesBackAsTheJsCallbackParameter() {
        Backend.logIn();
        SelectInterestTicketsActivity a = open(610001);
        assertEquals("可用加息券1张", ((TextView) a.findViewById(R.id.interest_tickets_num)).getText().toString());
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        View row = list.getAdapter().getView(0, null, list);
        // The preselected ticket 610001 is row 0, and its right_layout is shown as activated to
        // mark it chosen.
        assertTrue(row.findViewById(R.id.right_layout).isActivated());
        // Clicking the row must finish the screen with key "interestTicket" and a data object
        // whose id is the picked ticket's.
        list.performItemClick(row, 0, 0);
        JSONObject param = jsParam(a);
        assertEquals("interestTicket", param.getString("key"));
        assertEquals(610001L, param.getJSONObject("data").getLongValue("id"));
    }

    @Test
    public void notUsingOneSendsAnEmptyTicket() {
        Backend.logIn();
        SelectInterestTicketsActivity a = open(-1);
        a.findViewById(R.id.not_use_btn).performClick();
        // Declining any ticket still finishes with a result, but the data field is an empty string
        // rather than an object.
        assertEquals("", jsParam(a).getString("data"));
    }

    @Test
    public void anUnknownBidShowsTheServersReasonAndNoTickets() {
        Backend.logIn();
        // Bid "999" makes the server answer with an error message. The screen shows it as a toast
        // and reports zero usable tickets.
        SelectInterestTicketsActivity a = open("999", -1);
        assertTrue(ShadowToast.showedToast("项目不存在"));
        assertEquals("可用加息券0张", ((TextView) a.findViewById(R.id.interest_tickets_num)).getText().toString());
    }
}
