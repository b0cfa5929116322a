/*
 * Tests MessageCenterActivity and the unread icon of the home tab. openCenter, list, title and tap
 * are package-visible helpers: list finds a fragment's R.id.list, filter sets the toolbar spinner
 * and reloads, and tap clicks a titled row and returns the intent it started. The tests share
 * server state, so order matters: NAME_ASCENDING runs aHome… before filters… before lists…, and
 * both earlier tests expect all five messages before the list test reads one and deletes one.
 */
package com.ralriren.investment.android.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.main.MainFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** The unread-dot test runs first: the list test reads and deletes the unread messages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    static MessageCenterActivity openCenter() {
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        Backend.settle();
        return center;
    }

    /**
     * Returns the list of the first fragment of this type, or throws AssertionError if there is
     * none.
     */
    static <F extends Fragment> ListView list(MessageCenterActivity center, Class<F> type) {
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String title(ListView list, int position) {
        // The position is used as is, with no header offset.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static void filter(MessageCenterActivity center, int position) {
        Toolbar toolbar = center.findViewById(R.id.id_toolbar);
        // Every Spinner among the toolbar's children gets the selection; idling then runs the
        // selection callback, and settle lets the reload finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                ((Spinner) toolbar.getChildAt(i)).setSelection(position);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
    }

    /** Taps the row of the message titled so and returns the screen it starts. */
    static Intent tap(MessageCenterActivity center, ListView list, String title) {
        // Rows are matched by title across the whole adapter, and the visible child at the same
        // index is passed as the clicked view.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(title(list, i))) {
                shadowOf(center).clearNextStartedActivities();
                list.performItemClick(list.getChildAt(i), i, i);
                Backend.settle();
                return shadowOf(center).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listsFiltersMarksReadAndDeletesMessages() {
        Backend.logIn();
        MessageCenterActivity center = openCenter();
        ListView messages = list(center, MessageCenterFragment.class);
        // Five messages, and two announcements in the other fragment.
        assertEquals(5, messages.getCount());
        assertEquals("您出借的项目已回款", title(messages, 0));
        assertEquals(2, list(center, MessageCenterAnnouncementFragment.class).getCount());

        // Filter 1 leaves two messages.
        filter(center, 1);
        assertEquals(2, messages.getCount());
        Intent detail = tap(center, messages, "您出借的项目已回款");
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Switching away and back reloads the filter: the count drops from 2 to 1, so filter 1 no
        // longer shows the message opened above.
        filter(center, 0);
        filter(center, 1);
        assertEquals(1, messages.getCount());
        assertEquals("项目集投标完成", title(messages, 0));

        // A long press shows a popup whose first child deletes the message; the list is empty at
        // once, before the server answers.
        messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        assertEquals(0, messages.getCount());
        Backend.settle();
        filter(center, 0);
        // Four of the five messages remain under filter 0, and filter 2 shows the same four.
        assertEquals(4, messages.getCount());
        filter(center, 2);
        assertEquals(4, messages.getCount());
    }

    @Test
    public void filtersStillApplyAfterTheScreenIsRecreated() {
        Backend.logIn();
        ActivityController<MessageCenterActivity> controller =
                Robolectric.buildActivity(MessageCenterActivity.class).setup();
        Backend.settle();
        // After recreation the filter spinner must still drive the recreated list: 5 messages,
        // then 2 under filter 1.
        controller.recreate();
        Backend.settle();
        MessageCenterActivity center = controller.get();
        ListView messages = list(center, MessageCenterFragment.class);
        assertEquals(5, messages.getCount());

        filter(center, 1);
        assertEquals(2, messages.getCount());
    }

    @Test
    public void aHomeTabUnreadDotClearsOnceTheMessagesAreSeen() {
        Backend.logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Backend.settle();
        MainFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                home = (MainFragment) f;
            }
        }
        Toolbar toolbar = home.getView().findViewById(R.id.toolbar_fragment);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_message_center);
        // Unread messages show the icon_message_new drawable on the home toolbar's message item.
        assertEquals(R.drawable.icon_message_new, shadowOf(item.getIcon()).getCreatedFromResId());

        shadowOf(main).clearNextStartedActivities();
        // Selecting the item is called directly and must start MessageCenterActivity.
        home.onOptionsItemSelected(item);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), started.getComponent().getClassName());
        // The center is built from the intent the home tab started, and opening it marks the
        // messages seen.
        Robolectric.buildActivity(MessageCenterActivity.class, started).setup();
        Backend.settle();

        // Pausing and resuming the main screen makes it look at the unread state again, and the
        // icon returns to icon_message.
        controller.pause().resume();
        Backend.settle();
        assertEquals(R.drawable.icon_message, shadowOf(item.getIcon()).getCreatedFromResId());
    }
}
