/*
 * Reads the dynamic shortcuts the launcher holds and checks their targets before and after a
 * login. It also checks that the points shortcut's own intent opens the mall page in the web
 * screen, and that a shortcut can be removed by id.
 */
package com.ralriren.investment.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.webkit.WebView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.CalendarActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.prize.MyInterestRateCouponActivity;
import com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsHelperTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Shortcut id to the screen it opens, as the launcher holds them. */
    private static Map<String, String> shortcuts() {
        Context app = RuntimeEnvironment.getApplication();
        List<ShortcutInfo> list = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        Map<String, String> out = new HashMap<>();
        for (ShortcutInfo s : list) {
            // Keyed by id, so the map size counts distinct shortcut ids.
            out.put(s.getId(), s.getIntent().getComponent().getClassName());
        }
        return out;
    }

    @Test
    public void theAppStartSetsShortcutsThatNeedALoginUntilTheUserHasOne() {
        // Logged out, all four shortcuts point at LoginActivity.
        User.clearUser(RuntimeEnvironment.getApplication());
        ShortcutsHelper.addAllShortcuts();
        Map<String, String> out = shortcuts();
        assertEquals(4, out.size());
        for (String target : out.values()) {
            assertEquals(LoginActivity.class.getName(), target);
        }

        // After login, the same call replaces them with their own targets.
        Backend.logIn();
        ShortcutsHelper.addAllShortcuts();
        Map<String, String> in = shortcuts();
        assertEquals(CalendarActivity.class.getName(), in.get("calendar"));
        assertEquals(MyRedEnvelopeActivity.class.getName(), in.get("red_envelope"));
        assertEquals(MyInterestRateCouponActivity.class.getName(), in.get("interest_rate_coupon"));
        assertEquals(WebViewActivity.class.getName(), in.get("points"));

        ShortcutInfo points = null;
        for (ShortcutInfo s : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if ("points".equals(s.getId())) {
                points = s;
            }
        }
        // Launching the web screen with the shortcut's own intent must load the mall page, so that
        // intent carries the page's url.
        WebViewActivity mall = Robolectric.buildActivity(WebViewActivity.class, points.getIntent()).setup().get();
        ShadowWebView web = shadowOf((WebView) mall.findViewById(R.id.web_view));
        assertEquals("https://m.investment.example/1.1/mall", web.getLastLoadedUrl());

        // Removing one id leaves the other three.
        ShortcutsHelper.removeShortcut(RuntimeEnvironment.getApplication(), "points");
        assertEquals(3, shortcuts().size());
    }
}
