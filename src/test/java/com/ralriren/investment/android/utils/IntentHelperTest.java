/*
 * Parses server-style JSON into an IntentEntity, hands it to a screen's startActivity overload,
 * and inspects the intent that results. It covers in-app screens with tab codes, web pages, the
 * login detour, version gating, other apps and the main-screen check. Each test starts logged out
 * on a fresh More screen, with a test backend running for the class.
 */
package com.ralriren.investment.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.main.MoreActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Server-driven targets (ad, guide row, message, page) opened through a screen's startActivity(IntentEntity). */
@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    private MoreActivity mScreen;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void open() {
        User.clearUser(RuntimeEnvironment.getApplication());
        mScreen = Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    /**
     * Returns the next started intent. Null means nothing started, as for an empty object or a
     * target demanding a newer version.
     */
    private Intent go(String json) {
        mScreen.startActivity(JSON.parseObject(json, IntentEntity.class));
        return shadowOf(mScreen).getNextStartedActivity();
    }

    @Test
    public void aTargetOpensItsScreenItsPageOrLogin() {
        // tabCode is copied to the tab_code extra.
        Intent red = go("{\"className\":\"" + MyRedEnvelopeActivity.class.getName() + "\",\"tabCode\":\"unused\"}");
        assertEquals(MyRedEnvelopeActivity.class.getName(), red.getComponent().getClassName());
        assertEquals("unused", red.getStringExtra("tab_code"));
        Intent main = go("{\"className\":\"" + MainActivity.class.getName() + "\",\"tabCode\":\"invest\"}");
        // Going to the main screen sets CLEAR_TOP. Only that flag bit is compared, so other flags
        // may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // An entity with a url and no className opens the web screen under the given title.
        Intent web = go("{\"title\":\"新手指引\",\"url\":\"https://events.app.example/static/app_guide/\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("新手指引", web.getStringExtra("title"));
        // needLogin with no stored user starts LoginActivity instead of the target.
        Intent login = go("{\"className\":\"" + MyRedEnvelopeActivity.class.getName() + "\",\"needLogin\":true}");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(go("{}"));
    }

    @Test
    public void aNewerVersionAsksForTheUpgrade() {
        String hint = mScreen.getString(R.string.msg_push_upgrade_reminder_msg, GeneralInfoHelper.getApplicationLabel());
        // A target demanding version 99.0 is refused with the upgrade-reminder toast. Adding
        // download turns it into a market intent for this app's own package.
        assertNull(go("{\"className\":\"" + MyRedEnvelopeActivity.class.getName() + "\",\"version\":\"99.0\"}"));
        assertTrue(ShadowToast.showedToast(hint));
        Intent store = go("{\"url\":\"https://m.app.example/\",\"version\":\"99.0\",\"download\":true}");
        assertEquals("market://details?id=" + mScreen.getPackageName(), store.getDataString());
    }

    @Test
    public void anotherAppOpensWhenInstalledOrFallsBackToItsPageOrStore() {
        // The package is not installed at first. The url opens and the error hint is toasted; with
        // download and no url, the market page for that package opens instead.
        Intent page = go("{\"packageName\":\"com.example.fund\",\"url\":\"https://fund.app.example/\",\"errorHint\":\"未安装基金App\"}");
        assertEquals("https://fund.app.example/", page.getDataString());
        assertTrue(ShadowToast.showedToast("未安装基金App"));
        Intent store = go("{\"packageName\":\"com.example.fund\",\"download\":true}");
        assertEquals("market://details?id=com.example.fund", store.getDataString());

        // Registering a launcher activity for the package in the shadow package manager makes the
        // package installed. After that, the launch intent names that component.
        ComponentName launcher = new ComponentName("com.example.fund", "com.example.fund.Home");
        shadowOf(mScreen.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mScreen.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        assertEquals(launcher, go("{\"packageName\":\"com.example.fund\"}").getComponent());
    }

    @Test
    public void onlyAnInAppScreenOrNoneGoesToTheMainScreen() {
        // An entity for this app's package, or for MainActivity, counts as going to the main
        // screen; another activity or a bare url does not.
        assertTrue(IntentHelper.isGotoMainActivity(JSON.parseObject(
                "{\"packageName\":\"" + mScreen.getPackageName() + "\"}", IntentEntity.class)));
        assertTrue(IntentHelper.isGotoMainActivity(JSON.parseObject(
                "{\"className\":\"" + MainActivity.class.getName() + "\"}", IntentEntity.class)));
        assertFalse(IntentHelper.isGotoMainActivity(JSON.parseObject(
                "{\"className\":\"" + MyRedEnvelopeActivity.class.getName() + "\"}", IntentEntity.class)));
        assertFalse(IntentHelper.isGotoMainActivity(JSON.parseObject("{\"url\":\"https://m.app.example/\"}", IntentEntity.class)));
    }
}
