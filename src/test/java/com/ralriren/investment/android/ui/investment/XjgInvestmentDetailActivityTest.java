/*
 * Robolectric tests of the holding detail screen, run against a backend that is started once for
 * the class and stopped after it. Each test logs in and then builds the screen with a transId
 * extra through open(). It reads views only after the backend has been settled. The tests cover
 * the daily-profit chart and transfer-out button of an earning holding, the renderer drawing a
 * single circle at a chosen index, and the cancel path of a purchase still awaiting confirmation.
 * That last test runs from a purchase request through the list screen, the password screen and the
 * result screen, then checks the list again.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.LineChart;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XjgInvestmentDetailActivityTest {

    /**
     * The backend lives for the whole class, so each test calls Backend.logIn() itself rather than
     * relying on an earlier test having done it.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Builds the detail screen through create, start and resume with only the transId extra. It
     * then settles the backend so callers can assert on views filled from responses. Callers must
     * have logged in first, as every test here does.
     */
    private static XjgInvestmentDetailActivity open(int transId) {
        Intent intent = new Intent().putExtra("transId", transId);
        XjgInvestmentDetailActivity activity = Robolectric.buildActivity(XjgInvestmentDetailActivity.class, intent).setup().get();
        Backend.settle();
        return activity;
    }

    @Test
    public void anEarningHoldingShowsItsDailyProfitChartAndOffersTransferOut() {
        Backend.logIn();
        XjgInvestmentDetailActivity activity = open(700001);
        assertEquals("小金罐", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chart_layout).getVisibility());
        LineChart chart = (LineChart) activity.findViewById(R.id.chart);
        // 29 days of profit, padded in front to 31 points; the newest point carries the circle.
        assertEquals(31, chart.getData().getDataSetByIndex(0).getEntryCount());
        // With 29 days in 31 points there are 31 − 29 = 2 padding entries at indices 0 and 1, so
        // entry 1 must be zero. Entry 30, the last, is the newest day and is compared within 0.001
        // because it is a float.
        assertEquals(0f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getVal(), 0f);
        assertEquals(1.23f, chart.getData().getDataSetByIndex(0).getEntryForIndex(30).getVal(), 0.001f);

        // An earning holding hides the left button and leaves transfer-out as the only action, on
        // the right.
        Button right = (Button) activity.findViewById(R.id.bottom_right_button);
        assertEquals("转出", right.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_left_button).getVisibility());
        // The click must start the transfer screen carrying the same transId, which is read back
        // from Robolectric's record of started activities.
        right.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XjgTransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(700001, next.getIntExtra("transId", 0));
    }

    @Test
    public void theRendererDrawsOnlyTheSelectedPointsCircle() {
        Backend.logIn();
        XjgInvestmentDetailActivity activity = open(700001);
        LineChart chart = (LineChart) activity.findViewById(R.id.chart);
        // The chart is laid out at 600 by 300 so that getXPixel returns real positions to compare
        // the recorded circles against.
        chart.layout(0, 0, 600, 300);
        final List<Float> xs = new ArrayList<>();
        // This Canvas subclass only records the x of each drawCircle call, so the test counts the
        // circles and checks where they land without reading any pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                xs.add(cx);
            }
        };
        // The new renderer uses the chart's own animator and viewport handler. mCircleIndex
        // chooses the entry that gets the circle, and drawExtras is called directly rather than
        // through a full draw pass.
        XjgLineChartRenderer renderer = new XjgLineChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
        chart.setRenderer(renderer);
        renderer.mCircleIndex = 12;
        renderer.drawExtras(canvas);
        // The circle and its hole, both at the selected index, although the set draws no circles.
        assertEquals(2, xs.size());
        // Both recorded x values must equal the pixel of entry 12: the first is the circle and the
        // second is its hole.
        assertEquals(chart.getXPixel(12), xs.get(0), 0.01f);
        assertEquals(chart.getXPixel(12), xs.get(1), 0.01f);
    }

    @Test
    public void aConfirmingPurchaseIsCancelledOnlyWithTheRightTradePassword() {
        Backend.logIn();
        // A purchase as SnatchConfirmActivity sends it; its share is confirmed tomorrow.
        RequestHelper.getRequest("https://app.invest.example/app/hqb/1.6/applyBuy", new TypeReference<JSONObject>() {},
                new SimpleCallback<JSONObject>()).addParameter("applyAmount", "1000").enqueue();
        // The purchase is settled before the list opens so that the confirming tab can find it.
        // Started activities left on the application are cleared so the list's next started intent
        // is the detail screen.
        Backend.settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent confirming = new Intent().putExtra("tab_code", "confirming");
        // The tab_code extra "confirming" opens the list on purchases awaiting confirmation, and
        // it must hold exactly the one just made.
        MyXjgActivity list = Robolectric.buildActivity(MyXjgActivity.class, confirming).setup().get();
        Backend.settle();
        assertEquals(1, list.mInvestItemList.size());
        // The clicked position is offset by the list's header count plus one. The intent that
        // click starts is fed straight into building the detail screen.
        list.mListView.performItemClick(null, list.mListView.getHeaderViewsCount() + 1, 0);
        XjgInvestmentDetailActivity activity = Robolectric.buildActivity(XjgInvestmentDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.settle();

        Button cancel = (Button) activity.findViewById(R.id.bottom_left_button);
        // For a confirming purchase the left button is the cancel action. Its click must ask for
        // the trade password, with the amount formatted using separators and two decimals, so 1000
        // becomes 1,000.00.
        assertEquals("撤销", cancel.getText().toString());
        cancel.performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(XjgConfirmPasswordActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("撤销转入", ask.getStringExtra("type"));
        assertEquals("1,000.00", ask.getStringExtra("amount"));

        // The password screen's answer is simulated by returning a copy of the request intent with
        // a password extra as RESULT_OK. A wrong password gives a toast and keeps the screen open,
        // so the same request can be answered again below.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent(ask).putExtra("password", "135790"));
        Backend.settle();
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The right password is shared with the transfer tests. It must lead to the result screen
        // and finish the detail screen.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent(ask).putExtra("password", XjgTransferActivityTest.TRADE_PASSWORD));
        Backend.settle();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(XjgTransferAndCancelResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        XjgTransferAndCancelResultActivity done = Robolectric.buildActivity(XjgTransferAndCancelResultActivity.class, result).setup().get();
        assertEquals("撤销结果", ((TextView) done.findViewById(R.id.title)).getText().toString());

        // Reopening the confirming list and finding it empty shows the cancellation reached the
        // backend, not just this screen.
        MyXjgActivity after = Robolectric.buildActivity(MyXjgActivity.class, confirming).setup().get();
        Backend.settle();
        assertTrue(after.mInvestItemList.isEmpty());
    }
}
