/*
 * Exercises the monthly-investment preference screen against saved values on the Backend. open
 * builds the screen and waits for the saved preferences to load into the amount, day and duration
 * fields. The first test changes the amount, picks a day in a single-choice dialog and adds a
 * duration in a multiple-choice dialog. It then saves, expects the card-choice screen next, and
 * reopens to read the new values back. The second test shows that an amount below 100.00 is
 * refused with a toast and the screen stays open.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvestByMonthPreferenceActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, so the second test sees whatever the first one saved.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static InvestByMonthPreferenceActivity open() {
        // No extras are needed; everything shown comes from the saved preferences.
        InvestByMonthPreferenceActivity activity = Robolectric.buildActivity(InvestByMonthPreferenceActivity.class).setup().get();
        Backend.settle();
        return activity;
    }

    private static String text(InvestByMonthPreferenceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedPreferencesAreReadBackAndLeadToTheCardChoice() {
        Backend.logIn();
        // Cleared so the check after saving reads only the intent that save starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        InvestByMonthPreferenceActivity activity = open();
        assertEquals("1000", ((ClearableEditText) activity.findViewById(R.id.amount_input)).getText().toString());
        assertEquals("每月10日", text(activity, R.id.time_to_transfer_in));
        assertEquals("短期(1-3个月)", text(activity, R.id.invest_duration_preference));

        ((ClearableEditText) activity.findViewById(R.id.amount_input)).setText("2000");
        // Day dialog: pick the 25th (single choice).
        activity.findViewById(R.id.time_to_transfer_in).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ((GridView) days.findViewById(R.id.list)).setItemChecked(3, true);
        days.findViewById(R.id.done).performClick();
        // Duration dialog: add the long term to the short one (multiple choice).
        activity.findViewById(R.id.invest_duration_preference).performClick();
        Dialog durations = ShadowDialog.getLatestDialog();
        ((GridView) durations.findViewById(R.id.list)).setItemChecked(2, true);
        durations.findViewById(R.id.done).performClick();
        assertEquals("短期(1-3个月)、长期(12个月以上)", text(activity, R.id.invest_duration_preference));

        activity.findViewById(R.id.save).performClick();
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A successful save moves on to choosing or adding the card the money is drawn from.
        assertEquals(SelectOrAddMonthSalaryCardActivity.class.getName(), next.getComponent().getClassName());

        InvestByMonthPreferenceActivity again = open();
        // Reopening reads back the saved amount and day, which proves the save reached the
        // Backend.
        assertEquals("2000", ((ClearableEditText) again.findViewById(R.id.amount_input)).getText().toString());
        assertEquals("每月25日", text(again, R.id.time_to_transfer_in));
    }

    @Test
    public void anAmountUnderTheMinimumIsRefusedAndTheScreenStays() {
        Backend.logIn();
        InvestByMonthPreferenceActivity activity = open();
        ((ClearableEditText) activity.findViewById(R.id.amount_input)).setText("50");
        activity.findViewById(R.id.save).performClick();
        Backend.settle();
        // 50 is under the 100.00 monthly minimum, so the save is refused with this toast and no
        // screen change.
        assertEquals("每月金额不能少于100.00元", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
