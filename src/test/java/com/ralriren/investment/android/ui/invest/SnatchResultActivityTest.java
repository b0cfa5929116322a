/*
 * Runs one deposit purchase from start to finish to reach its result screen: bid 50001 of type dqb
 * is bought for 500 through the purchase and confirm screens, with the confirm result handed back
 * by hand. The result screen is then built from the started intent. The test checks its tip and
 * schedule, then its two ways out: the banner opens a web page, and "go on" reopens the purchase
 * screen for the same bid.
 */
package com.ralriren.investment.android.ui.invest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SnatchResultActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; the test logs in before buying.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** A deposit (dqb) bought through bid/invest/money and bid/dobid, then its result screen. */
    @Test
    public void theResultShowsTheStepsAndOffersToInvestAgain() {
        Backend.logIn();
        // Account type 2 goes with the dqb product here, where the p2p tests use 1.
        Intent intent = new Intent().putExtra("bid", 50001L).putExtra("bidType", "dqb").putExtra("accountType", 2);
        SnatchActivity snatch = Robolectric.buildActivity(SnatchActivity.class, intent).setup().get();
        Backend.settle();
        // Lets delayed startup tasks up to three seconds run before the amount is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) snatch.findViewById(R.id.amount)).setText("500");
        snatch.findViewById(R.id.agree_protocol_and_submit_tender).performClick();
        Backend.settle();
        Intent confirmIntent = Backend.nextStarted(SnatchConfirmActivity.class);
        SnatchConfirmActivity confirm = Robolectric.buildActivity(SnatchConfirmActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.confirm).performClick();
        Backend.settle();
        // Without this hand-off the purchase screen would never start the result screen read
        // below.
        shadowOf(snatch).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());

        SnatchResultActivity result = Robolectric.buildActivity(SnatchResultActivity.class,
                Backend.nextStarted(SnatchResultActivity.class)).setup().get();
        Backend.settle();
        assertEquals("成功投资500.00元", ((TextView) result.findViewById(R.id.tip)).getText().toString());
        // The schedule list holds three steps for this purchase.
        assertEquals(3, ((RecyclerView) result.findViewById(R.id.schedule)).getAdapter().getItemCount());

        result.findViewById(R.id.banner).performClick();
        // The banner opens this fixed page in WebViewActivity.
        assertEquals("https://events.lendco.example/static/invite_friend_new/",
                Backend.nextStarted(WebViewActivity.class).getStringExtra("url"));
        result.findViewById(R.id.go_on).performClick();
        Intent again = Backend.nextStarted(SnatchActivity.class);
        // "Go on" restarts the purchase with the same bid id and bid type, so the user can buy the
        // same deposit again.
        assertEquals(50001L, again.getLongExtra("bid", 0L));
        assertEquals("dqb", again.getStringExtra("bidType"));
    }
}
