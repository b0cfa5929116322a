/*
 * Robolectric tests for the platform strength screen, run against the Backend helper, which is
 * started once for the class and stopped after it. The first test builds the activity, settles the
 * network answers and advances the paused main looper. It then checks the header figures, the text
 * of the income tip dialog, and which screens two list rows open. The second test calls the two
 * fetch methods directly, tip first, to check that the header still receives the figures when the
 * tip answer arrives before them.
 */
package com.ralriren.investment.android.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.IntroduceTipDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlatformStrengthActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void showsThePlatformsFiguresAndItsTipAndOpensThePagesBelow() {
        PlatformStrengthActivity strength = Robolectric.buildActivity(PlatformStrengthActivity.class).setup().get();
        Backend.settle();
        // Advancing the main looper's clock by three seconds runs work posted with delays up to
        // that long, which the figure and digit-count checks below depend on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1,860,000", ((TextView) strength.findViewById(R.id.all_user)).getText().toString());
        String expect = ((TextView) strength.findViewById(R.id.all_expect)).getText().toString();
        // The expected income must be digits and separators with exactly two decimals, for example
        // 1,234.56; the text itself is the assertion message, so a failure shows what was
        // rendered.
        assertTrue(expect, expect.matches("[0-9,]+\\.[0-9]{2}"));
        // the rolling digits of the total lent, in yuan with separators: at least "12,345,678,900"
        assertTrue(((LinearLayout) strength.findViewById(R.id.add_up_layout)).getChildCount() >= 14);

        strength.findViewById(R.id.all_expect_title_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String tip = null;
        // The tip is found by scanning the support fragment manager for an IntroduceTipDialog; if
        // none is shown, tip stays null and the endsWith check throws a NullPointerException
        // instead of failing cleanly.
        for (Fragment f : strength.getSupportFragmentManager().getFragments()) {
            if (f instanceof IntroduceTipDialog) {
                tip = ((TextView) ((IntroduceTipDialog) f).getDialog().findViewById(R.id.content)).getText().toString();
            }
        }
        assertTrue(tip, tip.endsWith("待收收益含已投项目未来应收利息。"));

        RecyclerView list = (RecyclerView) strength.findViewById(R.id.recycler_view);
        // Rows are tapped by adapter position: row 2 must open the quarterly reports and row 7 the
        // security guarantee page. Each getNextStartedActivity call consumes one recorded intent,
        // so the assertion order must follow the tap order.
        Backend.tapRow(list, 2);
        assertEquals(QuarterlyReportsActivity.class.getName(),
                shadowOf(strength).getNextStartedActivity().getComponent().getClassName());
        Backend.tapRow(list, 7);
        assertEquals(SecurityGuaranteeActivity.class.getName(),
                shadowOf(strength).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freshFiguresReachTheHeaderWhenTheTipAnswersFirst() {
        PlatformStrengthActivity strength = Robolectric.buildActivity(PlatformStrengthActivity.class).setup().get();
        Backend.settle();
        TextView allUser = strength.findViewById(R.id.all_user);
        // Clearing the header first means the final check passes only if the later getStrengthData
        // answer writes it, not the fetch made during setup.
        allUser.setText("");
        strength.getTotalWillGainTip();
        Backend.settle();
        strength.getStrengthData();
        Backend.settle();
        assertEquals("1,860,000", allUser.getText().toString());
    }
}
