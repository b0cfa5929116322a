/*
 * Robolectric test that opens the quarterly reports screen, settles Backend's answer and checks
 * the year-grouped list. Its outer RecyclerView alternates a year title row with a nested
 * RecyclerView of report tiles, and tapping a tile starts WebViewActivity with that report's title
 * and url extras.
 */
package com.ralriren.investment.android.ui.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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

@RunWith(RobolectricTestRunner.class)
public class QuarterlyReportsActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void showsEachYearsReportsAndOpensOne() {
        QuarterlyReportsActivity reports = Robolectric.buildActivity(QuarterlyReportsActivity.class).setup().get();
        Backend.settle();
        RecyclerView list = (RecyclerView) reports.findViewById(R.id.recycler_view);
        // a title row and a strip of tiles for 2017 and for 2016
        assertEquals(4, list.getAdapter().getItemCount());
        // Idling the main looper lets the RecyclerView lay out its rows; before that,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2016", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        RecyclerView tiles2016 = (RecyclerView) list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(2, tiles2016.getAdapter().getItemCount());
        // Tile position 1 in the 2016 strip is expected to be the third-quarter report, as the
        // title and url extras checked below show.
        tiles2016.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = shadowOf(reports).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("2016年第三季度运营报告", web.getStringExtra("title"));
        assertEquals("https://help.lendco.example/report/2016q3.html", web.getStringExtra("url"));
    }
}
