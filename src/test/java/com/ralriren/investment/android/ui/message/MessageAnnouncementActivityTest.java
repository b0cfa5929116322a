/*
 * Tests MessageAnnouncementActivity: its list of two announcements opens a tapped announcement's
 * page in WebViewActivity, and recreating the screen leaves exactly one
 * MessageCenterAnnouncementFragment.
 */
package com.ralriren.investment.android.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageAnnouncementActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void announcementsOpenTheirPages() {
        MessageAnnouncementActivity screen = Robolectric.buildActivity(MessageAnnouncementActivity.class).setup().get();
        Backend.settle();
        ListView list = screen.findViewById(R.id.list);
        // Two announcements come back from the Backend after settle.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("关于系统升级维护的公告", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Clearing the queue first means the next started intent is the one from the click, not
        // one started during setup.
        shadowOf(screen).clearNextStartedActivities();
        // Position 0 is the first announcement, matching the row read above.
        list.performItemClick(row, 0, 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.lendco.example/announce/302.html", web.getStringExtra("url"));
    }

    @Test
    public void recreatingTheScreenKeepsOneAnnouncementList() {
        ActivityController<MessageAnnouncementActivity> controller =
                Robolectric.buildActivity(MessageAnnouncementActivity.class).setup();
        Backend.settle();
        // Recreation runs the activity through teardown and creation again, which restores its
        // fragments alongside any the new instance adds.
        controller.recreate();
        Backend.settle();
        int lists = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageCenterAnnouncementFragment) {
                lists++;
            }
        }
        // Exactly one announcement fragment must remain after recreation.
        assertEquals(1, lists);
    }
}
