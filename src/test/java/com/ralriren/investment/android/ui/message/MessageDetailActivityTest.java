/*
 * Drives the message detail screen from the message center for three messages and checks what its
 * detail button does for each. Each message is opened by tapping its title in the center's list,
 * which yields the intent that then builds MessageDetailActivity. The first message leads to
 * MyRedEnvelopeActivity, the second to WebViewActivity with a url extra, and the third hides the
 * button. The backend is started once before the class's tests and stopped after them.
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
import com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void detailButtonOpensTheMessagesPageOrScreen() {
        Backend.logIn();
        MessageCenterActivity center = openCenter();
        ListView messages = list(center, MessageCenterFragment.class);
        Intent intent = tap(center, messages, "红包到账提醒");
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // The content text is compared as a plain string, so any markup the view adds would change
        // what toString returns and fail the check.
        assertEquals("您获得10元投资红包，有效期15天。", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail).getVisibility());
        // getNextStartedActivity pops the oldest recorded start, so starts left over from opening
        // the screens are cleared first; otherwise the assertion would read one of those instead
        // of the click's.
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.detail).performClick();
        assertEquals(MyRedEnvelopeActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The same center and list are reused, and only the tapped title changes; each tap gives a
        // fresh intent that builds a new detail activity.
        intent = tap(center, messages, "欢迎注册");
        detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.detail).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://events.lendco.example/static/app_guide/", web.getStringExtra("url"));

        intent = tap(center, messages, "实名认证成功");
        detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // For this message the button is GONE rather than VISIBLE, so there is nothing to click.
        assertEquals(View.GONE, detail.findViewById(R.id.detail).getVisibility());
    }
}
