/*
 * Follows a bid-set message from the message center into TenderSetMessageDetailActivity and checks
 * its list, protocol link, paging and per-bid links. The tapped intent already carries the message
 * as a parcelable with its two bids. The activity built from that intent shows one more row than
 * there are bids, a visible protocol area whose link opens a page by url, and a bottom pull that
 * finds nothing more. Row 1, the first bid, opens WebViewActivity on that bid's detail url.
 */
package com.ralriren.investment.android.ui.message;

import static com.ralriren.investment.android.ui.message.MessageCenterActivityTest.list;
import static com.ralriren.investment.android.ui.message.MessageCenterActivityTest.openCenter;
import static com.ralriren.investment.android.ui.message.MessageCenterActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.entity.MessageItem;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TenderSetMessageDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void bidSetMessageListsItsBidsAndOpensThem() {
        Backend.logIn();
        MessageCenterActivity center = openCenter();
        Intent intent = tap(center, list(center, MessageCenterFragment.class), "项目集投标完成");
        // The tap must route this message type to the bid-set screen rather than the plain detail
        // screen, or the rest of the test builds the wrong activity.
        assertEquals(TenderSetMessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        MessageItem item = intent.getParcelableExtra(MessageCenterFragment.KEY_MESSAGE);
        assertEquals(2, item.getBidSetList().size());

        TenderSetMessageDetailActivity detail = Robolectric.buildActivity(TenderSetMessageDetailActivity.class, intent).setup().get();
        ListView links = detail.findViewById(R.id.list);
        // The list holds one row beyond the two bids carried by the parcelable, hence 1 + 2 = 3.
        assertEquals(1 + 2, links.getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.protocol_layout).getVisibility());
        // Cleared so the intent read next is the one the protocol click starts, not a start left
        // from opening the screens.
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.protocol).performClick();
        assertEquals("https://events.lendco.example/static/web/agree/xmj-service.html",
                shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
        // A pull from the bottom asks for more rows; the backend has none, so the no_more_data
        // toast shows and the count stays at 3.
        detail.onRefresh(SwipeRefreshLayoutDirection.BOTTOM);
        Backend.settle();
        assertEquals(detail.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 2, links.getCount());

        // Position 1 skips the extra row at 0 and builds the first bid's view straight from the
        // adapter with no recycled view.
        View row = links.getAdapter().getView(1, null, links);
        assertEquals("项目集子标-01-1", ((TextView) row.findViewById(R.id.link_message)).getText().toString());
        row.findViewById(R.id.link).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.lendco.example/1.1/bid/detail/20011", web.getStringExtra("url"));
    }
}
