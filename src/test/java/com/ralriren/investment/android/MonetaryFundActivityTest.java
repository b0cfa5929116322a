/*
 * Checks that the monetary-fund screen shows the holding and a successful purchase trade, and that
 * its redeem button opens WebViewActivity on the fund's redeem page. It then switches the
 * action-bar filter to its third entry and expects an empty list showing the matching hint text.
 * Every wait goes through settle(), which idles the main looper on both sides of Backend.settle.
 */
package com.ralriren.investment.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonetaryFundActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * The first idle runs work the activity posted, such as starting requests. The second idle
     * runs whatever the backend's responses posted back to the main thread, so assertions see the
     * finished screen.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheHoldingAndItsTradesByFilterAndOpensTheRedeemPage() {
        Backend.logIn();
        MonetaryFundActivity a = Robolectric.buildActivity(MonetaryFundActivity.class).setup().get();
        settle();
        assertEquals("10,000.00", ((TextView) a.findViewById(R.id.fourth_value)).getText().toString());
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        // ListView positions include header views, so the first trade is read at position 1.
        MonetaryFundActivity.FundItem buy = (MonetaryFundActivity.FundItem) list.getItemAtPosition(1);
        assertEquals("申购", buy.getTransTypeText());
        assertEquals("10,000.00元", buy.getTransAmountText());
        assertEquals("交易成功", buy.getTransStatusText());

        a.findViewById(R.id.redeem).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.fundapp.example/myfund/initredeem", web.getStringExtra("url"));

        ((Spinner) a.getSupportActionBar().getCustomView()).setSelection(2);
        settle();
        // With no header, a count equal to the footer count means the adapter holds no trades.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(list.getFooterViewsCount(), list.getCount());
        // The hint shown for an empty result is the monetary_fund_hint entry with the same index
        // as the spinner selection, 2 here.
        assertEquals(a.getResources().getStringArray(R.array.monetary_fund_hint)[2],
                ((TextView) a.findViewById(R.id.text)).getText().toString());
    }
}
