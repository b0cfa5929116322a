/*
 * Tests TransitionActivity, which takes a target activity class name and a tab code through
 * makeIntent, starts that target after a pause and then finishes. Without a target it finishes at
 * once and starts nothing.
 */
package com.ralriren.investment.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TransitionActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void opensItsTargetAfterThePauseAndFinishes() {
        Intent intent = TransitionActivity.makeIntent(RuntimeEnvironment.getApplication(),
                MyMoneyActivity.class.getName(), "p2p", "");
        TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class, intent).setup().get();
        // Nothing is started right after setup, which shows that the start is delayed rather than
        // done in onCreate.
        assertNull(shadowOf(transition).getNextStartedActivity());
        // Advancing the main looper by 1600 ms runs the delayed start, so the pause is no longer
        // than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(transition).getNextStartedActivity();
        assertEquals(MyMoneyActivity.class.getName(), next.getComponent().getClassName());
        // The third makeIntent argument reaches the target as the "tab_code" extra.
        assertEquals("p2p", next.getStringExtra("tab_code"));
        assertTrue(transition.isFinishing());
    }

    @Test
    public void withoutATargetItFinishesAtOnce() {
        // The activity is built with no intent, so it has no target to open.
        TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class).setup().get();
        assertTrue(transition.isFinishing());
        assertNull(shadowOf(transition).getNextStartedActivity());
    }
}
