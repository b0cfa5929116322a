/*
 * Tests the custom reminder filter screen, opened by tapping row 1 of the reminder list. It starts
 * with empty summaries, where saving shows no toast. It then ticks items 0 and 2 in the type
 * dialog and picks ranges on the rate and period wheel dialogs. summaries joins the three
 * summaries with "|". Saving shows the success toast and finishes the screen. A fresh open shows
 * the same summaries, and reminder list row 1 shows the filter in its own format. pickRange and
 * findPicker find the NumberPicker wheels inside the latest AlertDialog.
 */
package com.ralriren.investment.android.ui.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomRemindSettingsActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Builds a fresh reminder list each time and opens this screen from the intent that tapping
     * row 1 starts, then settles so the saved filter has loaded.
     */
    private static CustomRemindSettingsActivity open() {
        InvestmentRemindActivity remind = InvestmentRemindActivityTest.open();
        CustomRemindSettingsActivity screen = Robolectric.buildActivity(CustomRemindSettingsActivity.class,
                InvestmentRemindActivityTest.tapRow(remind, 1)).setup().get();
        Backend.settle();
        return screen;
    }

    /**
     * With "|" as the separator, an empty state reads "||" and every field stays visible in one
     * string.
     */
    private static String summaries(CustomRemindSettingsActivity screen) {
        return ((TextView) screen.findViewById(R.id.summary)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.summary1)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.summary2)).getText();
    }

    /** Sets the two wheels of the open range dialog and confirms it. */
    private static void pickRange(int left, int right) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the first NumberPicker is searched for, and its parent holds the wheels. Child 0 is
        // taken as the left wheel and child 2 as the right, so whatever sits at index 1 is
        // skipped.
        ViewGroup wheels = (ViewGroup) ((NumberPicker) findPicker(dialog.getWindow().getDecorView())).getParent();
        ((NumberPicker) wheels.getChildAt(0)).setValue(left);
        ((NumberPicker) wheels.getChildAt(2)).setValue(right);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive click posted, so the summary is updated before the next
        // step reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree. It returns the first NumberPicker found, or null if the
     * tree has none.
     */
    private static View findPicker(View view) {
        if (view instanceof NumberPicker) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chosenFilterIsSavedAndComesBackOnTheNextOpen() {
        Backend.logIn();
        CustomRemindSettingsActivity screen = open();
        assertEquals("||", summaries(screen));
        screen.findViewById(R.id.save).performClick();
        // With nothing chosen, saving shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.type_layout).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = types.getListView();
        // These two clicks tick items 0 and 2 of the multi-choice list. The type summary then
        // joins their labels with the spacing in the assertion below.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.rate_layout).performClick();
        // Traced against the assertion below, rate wheels (3, 1) show 9%~12% and period wheels (1,
        // 3) show 3个月~12个月.
        pickRange(3, 1);
        screen.findViewById(R.id.period_layout).performClick();
        pickRange(1, 3);
        assertEquals("散标        债权转让|9%~12%|3个月~12个月", summaries(screen));

        screen.findViewById(R.id.save).performClick();
        Backend.settle();
        assertEquals(screen.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // isFinishing shows that a successful save closes the screen.
        assertTrue(screen.isFinishing());
        assertEquals("散标        债权转让|9%~12%|3个月~12个月", summaries(open()));

        // The reminder list formats the same filter differently from the summaries: types are
        // joined with 、 and bounds with " - ".
        View row = InvestmentRemindActivityTest.row(InvestmentRemindActivityTest.open(), 1);
        assertEquals("项目：散标、债权转让        利率：9% - 12%        期限：3个月 - 12个月",
                InvestmentRemindActivityTest.text(row, R.id.session_text));
    }
}
