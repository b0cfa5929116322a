/*
 * Drives the pattern-setting screen with simulated touches. A first drawing of at least four dots
 * asks for a repeat. A matching repeat saves the pattern, turns on the lock flag and finishes the
 * screen. A short or different drawing leaves the screen open and saves nothing. The draw and
 * cells helpers are reused by the unlock tests, and each test logs in and opens a fresh screen
 * first.
 */
package com.ralriren.investment.android.component.lock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.lock.LockPatternUtils;
import com.ralriren.investment.android.component.lock.LockPatternView;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetLockPatternActivityTest {

    /**
     * Dots 0, 3, 6 and 7 run down the left column and then one step right; the unlock tests draw
     * the same shape.
     */
    static final int[] L_SHAPE = {0, 3, 6, 7};

    private SetLockPatternActivity mActivity;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Drags a finger over the view's dots in order; a dot is row * 3 + column. */
    static void draw(LockPatternView view, int... dots) {
        // A screen built by Robolectric may not be laid out, so the view is given 300x300 to make
        // the dot positions below land on real cells.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        // Each dot is touched at the centre of its cell; for example, dot 7 is column 1, row 2, so
        // with cells of 100 it is touched at (150, 250).
        float cell = view.getWidth() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * cell;
            float y = (dots[i] / 3 + 0.5f) * cell;
            // All events share one down time and come 10 ms apart; the first is ACTION_DOWN and
            // the rest are ACTION_MOVE.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts on the last dot, which ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + dots.length * 10, MotionEvent.ACTION_UP,
                (dots[dots.length - 1] % 3 + 0.5f) * cell, (dots[dots.length - 1] / 3 + 0.5f) * cell, 0));
        // Idles the main looper so that work posted after the gesture runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the same dot numbering as draw, but as row/column pairs for
     * LockPatternUtils.checkPattern.
     */
    static List<Pair<Integer, Integer>> cells(int... dots) {
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        for (int dot : dots) {
            list.add(new Pair<>(dot / 3, dot % 3));
        }
        return list;
    }

    @Before
    public void open() {
        Backend.logIn();
        mActivity = Robolectric.buildActivity(SetLockPatternActivity.class).setup().get();
    }

    private LockPatternView pattern() {
        return mActivity.findViewById(R.id.lockPattern);
    }

    private String hint() {
        return ((TextView) mActivity.findViewById(R.id.hint)).getText().toString();
    }

    @Test
    public void drawingTheSamePatternTwiceSavesAndEnablesIt() {
        // After the first drawing the reset button appears, so the user can start over.
        draw(pattern(), L_SHAPE);
        assertEquals("请再次绘制手势密码", hint());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.reset_pattern).getVisibility());

        draw(pattern(), L_SHAPE);

        assertTrue(mActivity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("pattern_password_enable", false));
        // The saved pattern matches the L shape and no other drawing.
        assertTrue(LockPatternUtils.checkPattern(cells(L_SHAPE)));
        assertFalse(LockPatternUtils.checkPattern(cells(0, 1, 2, 5)));
    }

    @Test
    public void aShortOrDifferentPatternIsRefused() {
        // Three dots fall short of the four-dot minimum: the hint stays at the first step and a
        // toast explains why.
        draw(pattern(), 0, 1, 2);
        assertEquals("请绘制手势密码", hint());
        assertEquals(mActivity.getString(R.string.pattern_password_at_least_four_point_hint),
                ShadowToast.getTextOfLatestToast());

        // A valid first drawing followed by a different second one is refused; nothing is saved,
        // so the empty list still passes.
        draw(pattern(), L_SHAPE);
        draw(pattern(), 0, 1, 2, 5);
        assertEquals(mActivity.getString(R.string.different_from_last_pattern_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        assertTrue(LockPatternUtils.checkPattern(new ArrayList<>()));

        // Reset returns to the first step and hides the reset button again.
        mActivity.findViewById(R.id.reset_pattern).performClick();
        assertEquals("请绘制手势密码", hint());
        assertEquals(View.GONE, mActivity.findViewById(R.id.reset_pattern).getVisibility());
    }
}
