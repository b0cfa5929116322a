/*
 * Opens both binding-help screens with no intent and checks that each shows the same title, that
 * its text mentions a savings card in the user's own name, and that tapping the close cross
 * finishes it. Both pages are checked through the same view ids, so they must share those ids.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindCardDescriptionActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theHelpPagesExplainBindingAndCloseOnTheirCross() {
        // Raw Class array, looped so one body checks both help pages.
        for (Class<? extends Activity> page : new Class[]{BindCardDescriptionActivity.class,
                JDBindCardDescriptionActivity.class}) {
            Activity shown = CashWithdrawalActivityTest.open(page, null);
            assertEquals("绑卡说明", CashWithdrawalActivityTest.text(shown, R.id.result_title));
            assertTrue(CashWithdrawalActivityTest.text(shown, R.id.content).contains("本人名下的储蓄卡"));
            shown.findViewById(R.id.close).performClick();
            // isFinishing turns true only once the screen has called finish, so the close tap must
            // end it.
            assertTrue(shown.isFinishing());
        }
    }
}
