/*
 * Tests the reminder list and supplies helpers to the other remind tests. open builds and settles
 * the screen, row reads a reminder row past the header, text reads a TextView, and tapRow returns
 * the intent a row tap starts. The first test checks that the session row's times and switch come
 * from the server, and that turning the custom switch on survives a new open. The second test uses
 * ScreeningsRemindSettingsActivityTest to unmark every session, then checks that the session
 * switch can no longer be turned on.
 */
package com.ralriren.investment.android.ui.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One store for the class: the switch test runs before the one that clears the sessions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class InvestmentRemindActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    static InvestmentRemindActivity open() {
        InvestmentRemindActivity screen = Robolectric.buildActivity(InvestmentRemindActivity.class).setup().get();
        Backend.settle();
        return screen;
    }

    /** Row i of the reminder list (the header comes first). */
    static View row(InvestmentRemindActivity screen, int i) {
        ListView list = screen.findViewById(R.id.list);
        // With the one-row offset, row(screen, 0) is adapter position 1 and row(screen, 1) is
        // position 2.
        return list.getAdapter().getView(i + 1, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps row i and returns the settings screen it opens. */
    static Intent tapRow(InvestmentRemindActivity screen, int i) {
        ListView list = screen.findViewById(R.id.list);
        // Earlier starts are cleared so the returned intent comes from this tap, even when the
        // same screen has been tapped before.
        shadowOf(screen).clearNextStartedActivities();
        // Both position and id take the same i + 1 header offset as row.
        list.performItemClick(row(screen, i), i + 1, i + 1);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void switchesComeFromTheServerAndATurnStaysOnTheNextOpen() {
        Backend.logIn();
        InvestmentRemindActivity screen = open();
        assertEquals("开启提醒后，符合条件的项目上线时将通知您。", ((TextView) screen.findViewById(R.id.tip)).getText().toString());
        View session = row(screen, 0);
        assertEquals("场次提醒", text(session, R.id.text));
        assertEquals("10:00        14:00", text(session, R.id.session_text));
        assertTrue(((SwitchCompat) session.findViewById(R.id.status_switch)).isChecked());
        View custom = row(screen, 1);
        assertEquals("自定义提醒", text(custom, R.id.text));
        SwitchCompat customSwitch = custom.findViewById(R.id.status_switch);
        assertFalse(customSwitch.isChecked());

        customSwitch.setChecked(true);
        Backend.settle();
        // A freshly built screen must show the custom switch on after settling, so the change
        // reached the backend.
        assertTrue(((SwitchCompat) row(open(), 1).findViewById(R.id.status_switch)).isChecked());

        // The first screen is reused for both taps, which relies on tapRow clearing earlier
        // starts.
        assertEquals(ScreeningsRemindSettingsActivity.class.getName(), tapRow(screen, 0).getComponent().getClassName());
        assertEquals(CustomRemindSettingsActivity.class.getName(), tapRow(screen, 1).getComponent().getClassName());
    }

    @Test
    public void withNothingChosenAReminderCannotBeSwitchedOn() {
        Backend.logIn();
        ScreeningsRemindSettingsActivity sessions = ScreeningsRemindSettingsActivityTest.open();
        // 10:00 and 14:00 are the sessions marked at the start, so tapping both leaves none chosen
        // before saving.
        ScreeningsRemindSettingsActivityTest.tapSession(sessions, "10:00");
        ScreeningsRemindSettingsActivityTest.tapSession(sessions, "14:00");
        sessions.findViewById(R.id.save).performClick();
        Backend.settle();

        InvestmentRemindActivity screen = open();
        SwitchCompat sessionSwitch = row(screen, 0).findViewById(R.id.status_switch);
        sessionSwitch.setChecked(false);
        Backend.settle();
        // The switch is read again from the adapter after settling, so the check sees the row as
        // it is now.
        sessionSwitch = row(screen, 0).findViewById(R.id.status_switch);
        assertFalse(sessionSwitch.isChecked());
        // Turning the switch on with no sessions chosen shows the toast and leaves it off at once,
        // before any settle.
        sessionSwitch.setChecked(true);
        assertEquals("请先设置场次提醒", ShadowToast.getTextOfLatestToast());
        assertFalse(sessionSwitch.isChecked());
        Backend.settle();
        // A fresh open confirms that the refused turn was not stored.
        assertFalse(((SwitchCompat) row(open(), 0).findViewById(R.id.status_switch)).isChecked());
    }
}
