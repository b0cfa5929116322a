/*
 * Checks that the media reports screen lists the two reports the backend serves and opens a tapped
 * report in the web view.
 */
package com.ralriren.investment.android.ui.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class MediaReportsActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listsTheReportsAndOpensOneInTheWebView() {
        MediaReportsActivity media = Robolectric.buildActivity(MediaReportsActivity.class).setup().get();
        // The backend is settled before the list is read, because the list's items are expected to
        // come from the backend reply.
        Backend.settle();
        RecyclerView list = (RecyclerView) media.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Backend.tapRow taps position 1, and the same row's description is then read. The intent
        // that was started must be for WebViewActivity and carry that report's page in its url
        // extra.
        Backend.tapRow(list, 1);
        TextView desc = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.desc);
        assertEquals("普惠金融服务小微企业", desc.getText().toString());
        Intent web = shadowOf(media).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.lendco.example/media/2.html", web.getStringExtra("url"));
    }
}
