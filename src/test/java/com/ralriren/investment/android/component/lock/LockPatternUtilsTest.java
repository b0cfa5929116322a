/*
 * Checks matching against the saved unlock pattern. The same dots must come in the same order and
 * with the same length, cells and row/column pairs compare alike, and saving an empty pattern
 * clears it so that any pattern passes again.
 */
package com.ralriren.investment.android.component.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternUtilsTest {

    /**
     * Turns dot numbers 0 to 8 into cells of the 3x3 grid; for example, dot 5 gives row 5/3 = 1
     * and column 5%3 = 2.
     */
    private static List<LockPatternView.Cell> cells(int... dots) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int dot : dots) {
            list.add(LockPatternView.Cell.of(dot / 3, dot % 3));
        }
        return list;
    }

    @Test
    public void onlyTheSameDotsInTheSameOrderMatchAndAnEmptyPatternClears() {
        LockPatternUtils utils = new LockPatternUtils(RuntimeEnvironment.getApplication());
        // Before any pattern is saved, even an empty list is accepted.
        assertTrue("no pattern yet", LockPatternUtils.checkPattern(Collections.emptyList()));

        utils.saveLockPattern(cells(0, 4, 8, 5));

        assertTrue(LockPatternUtils.checkPattern(cells(0, 4, 8, 5)));
        assertTrue(LockPatternUtils.checkPattern(Arrays.asList(new Pair<>(0, 0), new Pair<>(1, 1),
                new Pair<>(2, 2), new Pair<>(1, 2))));
        assertFalse(LockPatternUtils.checkPattern(cells(5, 8, 4, 0)));
        assertFalse(LockPatternUtils.checkPattern(cells(0, 4, 8)));
        // Once a pattern is saved, the empty list no longer passes.
        assertFalse(LockPatternUtils.checkPattern(Collections.emptyList()));

        utils.saveLockPattern(Collections.<LockPatternView.Cell>emptyList());
        // Saving an empty list clears the pattern, so an unrelated pattern passes.
        assertTrue(LockPatternUtils.checkPattern(cells(1, 2, 3, 4)));
    }
}
