/*
 * Drives the older JavaScript bridge objects directly, as a page's script would call them, against
 * a WebViewActivity opened on a bid detail URL. Each test then checks what the calls leave behind:
 * the next started activity and its extras, toasts, dialogs, the action bar or toolbar title, the
 * page refresh flag and the sensor listeners. The backend is started once per class and each test
 * begins logged out. A bridge call that needs a user therefore lands on the login screen until
 * Backend.logIn signs the seeded user in through the real login screen.
 */
package com.ralriren.investment.android.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.ralriren.investment.android.MyAccountActivity;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.CalculatorActivity;
import com.ralriren.investment.android.ui.common.PhotoViewActivity;
import com.ralriren.investment.android.ui.invest.SnatchActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.ui.web.WebViewFragment;
import com.ralriren.investment.android.widget.ShareDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The older page bridges (entity.JsCommunication and its subclasses) called as their pages would. */
@RunWith(RobolectricTestRunner.class)
public class JsCommunicationTest {

    /**
     * The web screen that openPage builds fresh for each test; bridges are constructed on it, and
     * its shadow records the activities they start.
     */
    private WebViewActivity mPage;

    /**
     * Backend.start stops any earlier server and sets the host property before the first test's
     * application is created, so one server serves the whole class.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void openPage() {
        // User keeps its instance in a static field that outlives a single test, so it is cleared
        // here to make the first doBid of a test go to login.
        com.ralriren.investment.android.entity.user.User.clearUser(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so its toolbar and fragment
        // exist before a bridge touches them.
        mPage = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("url", "https://m.app.example/1.1/bid/detail/10001")).setup().get();
    }

    /**
     * Pops the oldest start the page recorded and asserts its target, so each call consumes one
     * start and assertions must follow launch order; with nothing started, intent is null and the
     * call fails with a NullPointerException instead.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(mPage).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tenderDetailPageBidsCalculatesAndShowsImages() {
        JsTenderDetail js = new JsTenderDetail(mPage);
        // Logged out, the bid is diverted to the login screen with just_finish set to true.
        js.doBid("{\"bidId\":\"10001\",\"bidType\":\"zrb\"}");
        assertTrue(next(LoginActivity.class).getBooleanExtra("just_finish", false));
        Backend.logIn();
        js.doBid("{\"bidId\":\"10001\",\"bidType\":\"zrb\",\"interestTicketId\":610001}");
        // A bidType of zrb gives isTransfer 1, the string bidId becomes the long 10001, and the
        // numeric ticket id 610001 is passed on as a long.
        Intent bid = next(SnatchActivity.class);
        assertEquals(10001L, bid.getLongExtra("bid", 0));
        assertEquals(1, bid.getIntExtra("isTransfer", 0));
        assertEquals(610001L, bid.getLongExtra("interestTicketId", 0));
        // An unknown bidType shows the upgrade toast, and because the next call expects the
        // calculator, it must also start no screen.
        js.doBid("{\"bidId\":\"10001\",\"bidType\":\"xyz\"}");
        assertTrue(ShadowToast.showedToast("您的版本过低，请升级应用！"));
        js.calculate("{\"bidId\":\"10001\",\"bidAmount\":\"800\"}");
        // bidAmount reaches the calculator unchanged, as the string 800.
        assertEquals("800", next(CalculatorActivity.class).getStringExtra("amount"));
        js.imageBrowser("{\"images\":[{\"url\":\"https://img.app.example/g.png\",\"title\":\"担保函\"}]}");
        assertEquals("担保函", next(PhotoViewActivity.class).getStringExtra("title"));
    }

    @Test
    public void tenderDetailPageBidsWithoutATicketWhenTheTicketIdIsNull() {
        Backend.logIn();
        new JsTenderDetail(mPage).doBid("{\"bidId\":\"10001\",\"bidType\":\"gfb\",\"interestTicketId\":null}");
        // A JSON null ticket id must leave the extra out altogether rather than sending a default.
        assertFalse(next(SnatchActivity.class).hasExtra("interestTicketId"));
    }

    @Test
    public void sharePageOpensTheShareTargetsAndMoneyPageGoesToTheMoneyDetail() {
        new JsShare(mPage).showShareDialog("{\"title\":\"邀请\",\"url\":\"https://m.app.example/i/gd\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // gotoMyMoney opens the money detail on tab 0 and finishes the web page that hosted the
        // bridge.
        new JsRechargeAndWithdrawal(mPage).gotoMyMoney();
        assertEquals(0, next(MoneyDetailActivity.class).getIntExtra("tabId", -1));
        assertTrue(mPage.isFinishing());
    }

    @Test
    public void baseBridgeTitlesMarksMoneyScreensAndBuildsCallbacks() {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).create().get();
        // The base bridge on a non-web activity, where the title goes to the support action bar.
        JsCommunication js = new JsCommunication(account);
        js.setActivityTitle("标的详情");
        assertEquals("标的详情", account.getSupportActionBar().getTitle().toString());
        js.onMoneyChange();
        // The refresh flag is read back through the activity's page id.
        assertEquals(PageInfo.StateRefresh.NEED_TO_REFRESH, PageReferenceManager.needToRefresh(account.getPageId()));
        // Worked case: data it's is wrapped in a callback param keyed k and placed in single
        // quotes inside a javascript: URL, so the expected text is \"data\":\"it\'s\", with every
        // double quote and the apostrophe escaped by a backslash.
        String js2 = JsCommunication.makeJsCallbackJs(JsCommunication.makeJsCallbackParam("k", "it's"));
        assertTrue(js2, js2.startsWith("javascript:SYDBridge.nativeCallback('{") && js2.endsWith("}');"));
        assertTrue(js2, js2.contains("\\\"data\\\":\\\"it\\'s\\\""));
        js.onlineCustomerService();
        assertTrue(ShadowToast.showedToast("在线客服暂不可用"));
    }

    @Test
    public void aWebPageTitlesItsScreenFromTheBridgeThreadAndStopsTheShakeSensor() throws InterruptedException {
        JsCommunication js = new JsCommunication(mPage);
        // setActivityTitle is called from a plain thread, as WebView calls bridge methods off the
        // main thread; the title only appears after join once the main looper has been idled.
        Thread bridgeThread = new Thread(() -> js.setActivityTitle("活动详情"));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("活动详情", ((Toolbar) mPage.findViewById(R.id.id_toolbar)).getTitle().toString());

        // the page's fragment hosted by another screen
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        SensorManager sensors = (SensorManager) account.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no accelerometer until one is added, and without it
        // registration could not succeed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // commitNow attaches the fragment synchronously, so it is in place before the bridge on
        // the account screen registers the sensor.
        account.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WebViewFragment.newInstance("", "https://m.app.example/shake"), "web_view_fragment")
                .commitNow();
        JsCommunication shake = new JsCommunication(account);
        // Registration must report true, and unregistering must leave the manager with no
        // listeners at all.
        assertTrue(shake.registerAccelerometerSensor());
        shake.unregisterAccelerometerSensor();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
