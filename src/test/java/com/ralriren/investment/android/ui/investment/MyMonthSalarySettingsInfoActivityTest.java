/*
 * Checks the monthly plan settings screen once a plan is open. It covers the shown state, amount
 * and day, closing the plan through a confirm dialog, and unbinding its card. Both tests first
 * open a plan through SelectOrAddMonthSalaryCardActivityTest.openPlan with the shared server, and
 * read the screen only after Backend.settle().
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyMonthSalarySettingsInfoActivityTest {

    /**
     * Kept from Backend.start(), because openPlan hands it on to sign, which reads the SMS code
     * the server sent.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static MyMonthSalarySettingsInfoActivity open() {
        MyMonthSalarySettingsInfoActivity activity = Robolectric.buildActivity(MyMonthSalarySettingsInfoActivity.class).setup().get();
        Backend.settle();
        return activity;
    }

    /**
     * Presses the positive button of the newest dialog, which is expected to be an AlertDialog,
     * then settles before the screen is read.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
    }

    private static String state(MyMonthSalarySettingsInfoActivity activity) {
        return ((TextView) activity.findViewById(R.id.function_state_text)).getText().toString();
    }

    @Test
    public void anOpenedPlanShowsItsSettingsAndCanBeClosed() {
        Backend.logIn();
        SelectOrAddMonthSalaryCardActivityTest.openPlan(sServer);
        MyMonthSalarySettingsInfoActivity activity = open();
        assertEquals("已开通", state(activity));
        assertEquals("1000", ((TextView) activity.findViewById(R.id.amount_state)).getText().toString());
        assertEquals("每月10日", ((TextView) activity.findViewById(R.id.time_state)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close).getVisibility());

        // Closing asks for confirmation first. Only after confirm does the state text change and
        // the open button appear.
        activity.findViewById(R.id.close).performClick();
        confirm();
        assertEquals("已关闭", state(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open).getVisibility());
        // A freshly built screen shows the closed state too, so the close is read back from the
        // backend rather than only kept in the first screen's views.
        assertEquals("已关闭", state(open()));
    }

    @Test
    public void unbindingTheCardLeavesNoCardToOpenWith() {
        Backend.logIn();
        SelectOrAddMonthSalaryCardActivityTest.openPlan(sServer);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MyMonthSalarySettingsInfoActivity activity = open();
        // Changing the card also asks for confirmation. Confirming finishes this screen and starts
        // the card screen.
        activity.findViewById(R.id.change).performClick();
        confirm();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectOrAddMonthSalaryCardActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent, the card screen has no card to show, so only the add
        // button remains.
        SelectOrAddMonthSalaryCardActivity cards = Robolectric.buildActivity(SelectOrAddMonthSalaryCardActivity.class, next).setup().get();
        Backend.settle();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.add_card).getVisibility());
        assertEquals(View.GONE, cards.findViewById(R.id.card_layout).getVisibility());
    }
}
