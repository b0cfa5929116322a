/*
 * Tests the monthly-investment plan screen in two states. With no state extra, which is how the
 * my-account row opens it through IntentHelper, the restore part is hidden and the enable button
 * leads to the preference screen while this one closes. With the platform-closed state and a hint,
 * the restore part shows; without a signed debit card, restoring is refused with a toast and the
 * screen stays.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.utils.IntentHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonthSalaryActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; each test logs in itself.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theAccountRowOpensThePlanWhoseOpenButtonLeadsToThePreferences() {
        Backend.logIn();
        // Cleared so the next-started check reads only the intent from the enable click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The my-account list row the server sends for the plan.
        IntentEntity row = new IntentEntity();
        row.setPackageName("com.ralriren.investment.android");
        row.setClassName(MonthSalaryActivity.class.getName());
        // Builds the launch intent from package and class name as IntentHelper does for a
        // server-sent row; no state extra is set.
        Intent intent = IntentHelper.getIntent(RuntimeEnvironment.getApplication(), row);
        MonthSalaryActivity activity = Robolectric.buildActivity(MonthSalaryActivity.class, intent).setup().get();
        // Without a state extra the restore section stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.restore_layout).getVisibility());

        activity.findViewById(R.id.enable).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvestByMonthPreferenceActivity.class.getName(), next.getComponent().getClassName());
        // Enabling hands over to the preference screen and closes this one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlanClosedByThePlatformCannotBeRestoredWithoutASignedCard() {
        Backend.logIn();
        // STATE_CLOSE_BY_PLATE_FORM together with a hint is what shows the restore section.
        Intent intent = new Intent().putExtra("state", MonthSalaryActivity.STATE_CLOSE_BY_PLATE_FORM)
                .putExtra("hint", "月薪宝已被平台关闭");
        MonthSalaryActivity activity = Robolectric.buildActivity(MonthSalaryActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restore_layout).getVisibility());

        activity.findViewById(R.id.restore).performClick();
        Backend.settle();
        // The logged-in test user has no signed debit card, so restoring stops at this toast.
        assertEquals("请先签约代扣银行卡", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
