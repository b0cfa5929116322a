/*
 * Robolectric tests of the screen that waits on a bid's outcome by polling the server. The first
 * test runs the whole path: log in, enter 2000 on SnatchActivity, confirm on
 * SnatchConfirmActivity, and pass each result back by hand. DoingBidActivity is then polled until
 * it finishes with RESULT_OK, and the set is expected first in my investments. The second test
 * polls for an unknown subId while the screen is hidden and expects the error as result code 1 on
 * return. It then closes a fresh screen and reads mHandler to check that no poll stays queued.
 */
package com.ralriren.investment.android.ui.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.investment.MyInvestmentActivity;
import com.ralriren.investment.android.widget.PinnedHeaderListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoingBidActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aBidSetIsPolledUntilItsResult() {
        Backend.logIn();
        Intent intent = new Intent().putExtra("bid", 20001L).putExtra("bidType", "xmj").putExtra("accountType", 1);
        SnatchActivity snatch = Robolectric.buildActivity(SnatchActivity.class, intent).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) snatch.findViewById(R.id.amount)).setText("2000");
        snatch.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();

        Intent confirmIntent = Backend.nextStarted(SnatchConfirmActivity.class);
        SnatchConfirmActivity confirm = Robolectric.buildActivity(SnatchConfirmActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.confirm).performClick();
        Backend.settle();
        // Robolectric does not deliver activity results by itself, so the confirm result is handed
        // to snatch, which must then start DoingBidActivity.
        shadowOf(snatch).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());

        Intent doingIntent = Backend.nextStarted(DoingBidActivity.class);
        ActivityController<DoingBidActivity> controller = Robolectric.buildActivity(DoingBidActivity.class, doingIntent).setup();
        DoingBidActivity doing = controller.get();
        assertEquals("预计投资金额：2,000.00元",
                ((TextView) doing.findViewById(R.id.expected_bid_amount)).getText().toString());
        // the first poll answers "still bidding"; leaving and coming back keeps the screen on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.settle();
        // Cycling through pause, stop, restart, start and resume while a poll is pending checks
        // that the screen is not finished by being hidden and returning.
        controller.pause().stop().restart().start().resume();
        assertFalse(doing.isFinishing());
        // Each round advances the clock one second and settles one poll, for up to five rounds,
        // until the screen finishes on the final answer.
        for (int i = 0; i < 5 && !doing.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Backend.settle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(doing).getResultCode());
        // The waiting screen's result, handed to snatch, must open SnatchResultActivity with the
        // invested amount in its tip.
        shadowOf(snatch).receiveResult(doingIntent, Activity.RESULT_OK, shadowOf(doing).getResultIntent());
        Intent result = Backend.nextStarted(SnatchResultActivity.class);
        assertEquals("成功投资2,000.00元", result.getStringExtra("result_tip"));

        // the set now shows among my investments, still bidding, so first
        MyInvestmentActivity mine = Robolectric.buildActivity(MyInvestmentActivity.class,
                new Intent().putExtra("tab_code", "all")).setup().get();
        Backend.settle();
        PinnedHeaderListView list = (PinnedHeaderListView) mine.findViewById(R.id.list);
        // Row 1 of the sectioned adapter is built directly, without layout, and must be the new
        // set.
        View first = list.getSectionedAdapter().getView(1, null, list);
        assertEquals("薪满即停项目集-01", ((TextView) first.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPollErrorWhileHiddenIsReportedOnReturnAndCloseStopsThePolls() throws ReflectiveOperationException {
        Backend.logIn();
        Intent intent = new Intent().putExtra("expectedBidAmount", 100.0).putExtra("subId", 999999L);
        ActivityController<DoingBidActivity> controller = Robolectric.buildActivity(DoingBidActivity.class, intent).setup();
        // The screen is paused and stopped right after setup, so the first poll's error arrives
        // while it is hidden.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.settle();
        controller.restart().start().resume();
        // The error is held until the screen returns and then becomes result code 1, with the
        // server's message in the errorMessage extra.
        assertEquals(1, shadowOf(controller.get()).getResultCode());
        assertEquals("投标记录不存在", shadowOf(controller.get()).getResultIntent().getStringExtra("errorMessage"));

        DoingBidActivity closed = Robolectric.buildActivity(DoingBidActivity.class, intent).setup().get();
        closed.findViewById(R.id.close).performClick();
        // mHandler is private, so it is read through reflection. hasCallbacks(closed) checks that
        // no Runnable posted as the activity itself is still queued after close.
        Field handler = DoingBidActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        assertFalse(((Handler) handler.get(closed)).hasCallbacks(closed));
    }
}
