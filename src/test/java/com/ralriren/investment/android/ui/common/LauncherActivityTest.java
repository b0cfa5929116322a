/*
 * Robolectric tests of the splash screen's exits. On a first run it leads to the guide; once
 * feature_guides is marked it leads to the main screen; and the skip button leaves at once, with
 * no second start when the timer runs out. The paused main looper is advanced in fixed steps to
 * pin down when the next screen starts: nothing after two seconds, a start by four. The Wi-Fi test
 * swaps BitmapUtil's shared Picasso for one whose downloader records each requested URI and then
 * fails, to see which splash picture is chosen.
 */
package com.ralriren.investment.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // Marking the guide as seen for the current version sends the launcher to MainActivity
        // instead of GuideActivity.
        SpHelper.setCurrentVersionKeyInitialized("feature_guides");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of clock no screen has started yet; the next two seconds must bring
        // the main screen.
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
        // Skip is pressed before any settle or clock advance, so the next screen must start
        // without waiting for the server or the timer.
        launcher.findViewById(R.id.skip).performClick();
        assertTrue(launcher.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four more seconds of clock must add no second start, so the timer's own exit does not
        // fire again after skip.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void onWifiTheNextSplashIsFetchedAndTheLaunchMovesOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The active network is set to a connected Wi-Fi network before the launcher starts, the
        // condition under which this test expects a splash fetch.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The picture host is unreachable here: the download is recorded, then fails.
        List<Uri> downloads = new CopyOnWriteArrayList<>();
        // This downloader records each URI and then throws, so no network is touched and every
        // load fails after it has been seen.
        Picasso recording = new Picasso.Builder(context).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                downloads.add(uri);
                throw new IOException("unreachable: " + uri);
            }

            @Override
            public void shutdown() {
            }
        }).build();
        // BitmapUtil keeps its Picasso in the private static field sPicasso. It is replaced
        // through reflection and restored in the finally block, so later tests get the original
        // instance back.
        Field shared = BitmapUtil.class.getDeclaredField("sPicasso");
        shared.setAccessible(true);
        Object original = shared.get(null);
        shared.set(null, recording);
        try {
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Backend.settle();
            shadowOf(Looper.getMainLooper()).idle();
            // Picasso downloads on its own threads, so the test polls up to 50 times at 100 ms,
            // five seconds in all, until a URI has been recorded.
            for (int i = 0; i < 50 && downloads.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertTrue("no download started", !downloads.isEmpty());
            // The default 320x470 screen is nearest the 16:10 picture.
            assertEquals(Uri.parse("https://img.lendco.example/splash/16.png"), downloads.get(0));
            // Even though the picture fetch failed, the launch must move on to the guide once four
            // seconds of clock have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(GuideActivity.class.getName(),
                    shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        } finally {
            shared.set(null, original);
            recording.shutdown();
        }
    }
}
