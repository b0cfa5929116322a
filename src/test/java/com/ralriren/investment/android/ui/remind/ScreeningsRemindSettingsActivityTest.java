/*
 * Tests the session reminder settings, opened from row 0 of the reminder list, and supplies open,
 * sessions and tapSession to InvestmentRemindActivityTest. Only rows with a mark view are
 * sessions. sessions lists them, adding "*" when the mark is visible, and tapSession clicks one by
 * its label. The test unmarks 10:00 and marks 20:00, then saves. It checks the toast, that the
 * screen finishes, that a new open shows the change, and that the reminder row lists the remaining
 * times.
 */
package com.ralriren.investment.android.ui.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreeningsRemindSettingsActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Opened from the intent that tapping row 0 starts, so the screen gets the same extras as from
     * the reminder list.
     */
    static ScreeningsRemindSettingsActivity open() {
        InvestmentRemindActivity remind = InvestmentRemindActivityTest.open();
        ScreeningsRemindSettingsActivity screen = Robolectric.buildActivity(ScreeningsRemindSettingsActivity.class,
                InvestmentRemindActivityTest.tapRow(remind, 0)).setup().get();
        Backend.settle();
        return screen;
    }

    /** The sessions shown with their mark, e.g. "10:00*". */
    static List<String> sessions(ScreeningsRemindSettingsActivity screen) {
        ListView list = screen.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a mark view are skipped. With 8 rows and 5 sessions listed, 3 rows are
            // of another kind.
            if (row.findViewById(R.id.mark) != null) {
                out.add(InvestmentRemindActivityTest.text(row, R.id.checkedTextView)
                        + (row.findViewById(R.id.mark).getVisibility() == View.VISIBLE ? "*" : ""));
            }
        }
        return out;
    }

    static void tapSession(ScreeningsRemindSettingsActivity screen, String name) {
        ListView list = screen.findViewById(R.id.list);
        // Scans rows by label and clicks the first match, then returns. If no session row matches,
        // it fails with an AssertionError naming the session.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.mark) != null && name.equals(InvestmentRemindActivityTest.text(row, R.id.checkedTextView))) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no session " + name);
    }

    @Test
    public void chosenSessionsAreSavedAndComeBackOnTheNextOpen() {
        Backend.logIn();
        ScreeningsRemindSettingsActivity screen = open();
        assertEquals(8, ((ListView) screen.findViewById(R.id.list)).getCount());
        assertEquals("[10:00*, 11:00, 14:00*, 16:00, 20:00]", sessions(screen).toString());
        // Taps toggle: 10:00 was marked and loses its mark, and 20:00 was unmarked and gains one.
        tapSession(screen, "10:00");
        tapSession(screen, "20:00");
        screen.findViewById(R.id.save).performClick();
        Backend.settle();
        assertEquals(screen.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // A new open built from the backend shows 14:00 and 20:00 marked, confirming the save.
        assertEquals("[10:00, 11:00, 14:00*, 16:00, 20:00*]", sessions(open()).toString());
        View row = InvestmentRemindActivityTest.row(InvestmentRemindActivityTest.open(), 0);
        // Only the marked times appear in the reminder row, in list order and spaced as in the
        // reminder list test.
        assertEquals("14:00        20:00", InvestmentRemindActivityTest.text(row, R.id.session_text));
    }
}
