package com.ralriren.investment.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void firstRunGoesFromTheSplashToTheGuide() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterTheGuideTheWaitEndsOnTheMainScreen() {
        SpHelper.setCurrentVersionKeyInitialized("feature_guides");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stand-in's splash is kept for the next launch.
        String cached = PreferenceManager.getDefaultSharedPreferences(launcher).getString("key_new_splash_data_ext", "");
        assertTrue(cached, cached.contains("splash/default.png"));
    }

    @Test
    public void skipOpensTheNextScreenAtOnceAndOnlyOnce() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.skip).performClick();
        assertTrue(launcher.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
