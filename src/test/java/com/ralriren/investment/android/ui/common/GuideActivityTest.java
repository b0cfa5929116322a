/*
 * Robolectric test of the feature guide. It expects a three-page ViewPager in which only the last
 * page's image takes a click. That click opens MainActivity, finishes the guide and marks the
 * feature_guides key for the current version.
 */
package com.ralriren.investment.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theLastGuidePageOpensTheMainScreenAndIsNotShownAgain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // Three pages of the screen's ratio from assets/guide.
        assertEquals(3, pager.getAdapter().getCount());
        // The first page's image has no click listener, so earlier pages cannot leave the guide.
        assertFalse(pager.getChildAt(0).findViewById(R.id.img).hasOnClickListeners());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View last = null;
        // ViewPager keeps only nearby pages as children, in no guaranteed order, so the children
        // are scanned for the image that has a click listener instead of indexing page 2. If none
        // has one, last stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.img).hasOnClickListeners()) {
                last = pager.getChildAt(i).findViewById(R.id.img);
            }
        }
        last.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(SpHelper.isCurrentVersionKeyInitialized("feature_guides"));
    }
}
