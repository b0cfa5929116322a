/*
 * Drives the WebViewActivity's JavaScript bridge object directly. It calls bridge methods with the
 * JSON strings a page would send, then checks the screen, extras, toast, dialog, clipboard or
 * stored value that each call produces. A test backend runs for the whole class. Before each test
 * the stored user is cleared and a fresh activity is opened through WebViewActivityTest's helpers,
 * so every test starts logged out unless it calls Backend.logIn. Started screens are read from the
 * activity's shadow queue in call order, so each assertion consumes the intent that the call just
 * before it pushed.
 */
package com.ralriren.investment.android.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.CalculatorActivity;
import com.ralriren.investment.android.ui.FromWebActivity;
import com.ralriren.investment.android.ui.common.DownloadDialogActivity;
import com.ralriren.investment.android.ui.common.PhotoViewActivity;
import com.ralriren.investment.android.ui.invest.SnatchActivity;
import com.ralriren.investment.android.ui.invest.SnatchCurrentActivity;
import com.ralriren.investment.android.ui.investment.XjgTransferActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.widget.ShareDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JsCommunicationTest {

    /**
     * Recreated before every test by openPage.
     */
    private WebViewActivity mActivity;
    /**
     * The bridge registered on this activity's WebView, so every call here acts on mActivity.
     */
    private JsCommunication mJs;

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
        User.clearUser(RuntimeEnvironment.getApplication());
        // Opened without the refresh flag. The open helper idles the main looper, so the page load
        // has run before the bridge is read.
        mActivity = WebViewActivityTest.open("小金罐", "https://m.app.example/hqb/1.6/detail/XJG", false).get();
        mJs = WebViewActivityTest.bridge(mActivity);
    }

    /**
     * Pops the oldest intent not yet read and fails unless it targets the given class. If nothing
     * was started, the intent is null and the check fails with a NullPointerException rather than
     * an assertion.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pageCallsOpenTheirScreensWithTheirParameters() {
        // doBid and doCurrent need a login, so this test logs in first. Every later call in the
        // test runs in that same logged-in state.
        Backend.logIn();
        // The bid id arrives as the JSON string "1001" but must come out as the long extra 1001L.
        // accountType 1 and interestTicketId 7 come out as number extras.
        mJs.doBid("{\"bidId\":\"1001\",\"bidType\":\"p2p\",\"accountType\":1,\"interestTicketId\":7}");
        Intent bid = next(SnatchActivity.class);
        assertEquals(1001L, bid.getLongExtra("bid", 0));
        assertEquals(1, bid.getIntExtra("accountType", 0));
        assertEquals(7L, bid.getLongExtra("interestTicketId", 0));
        mJs.doCurrent("{\"productType\":\"HQB\",\"subIndex\":\"0\",\"title\":\"小金罐\"}");
        assertEquals("HQB", next(SnatchCurrentActivity.class).getStringExtra("productType"));
        // bidAmount is passed on unchanged as the string extra amount.
        mJs.calculate("{\"bidId\":\"1001\",\"productType\":\"p2p\",\"accountType\":\"1\",\"bidAmount\":\"500\"}");
        assertEquals("500", next(CalculatorActivity.class).getStringExtra("amount"));
        mJs.currentTransOut("{\"transId\":12}");
        assertEquals(12, next(XjgTransferActivity.class).getIntExtra("transId", 0));
        mJs.webview("{\"title\":\"风险评估\",\"webViewUrl\":\"https://events.app.example/static/risk/index.html\",\"refresh\":true}");
        Intent web = next(WebViewActivity.class);
        assertEquals("https://events.app.example/static/risk/index.html", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra(WebViewActivity.NEED_TO_REFRESH, false));
        mJs.imageBrowser("{\"images\":[{\"url\":\"https://help.app.example/a.png\",\"title\":\"担保函\",\"guaranteename\":\"甲\",\"guaranteedetail\":\"乙\"}]}");
        assertEquals("甲", next(PhotoViewActivity.class).getStringExtra("contentTitle"));
        // With isClose false the web screen stays open. Only the path of the app-scheme link is
        // checked on the intent data.
        mJs.gotoFromWebActivity("{\"url\":\"ralriren://app/coupon\",\"isClose\":false}");
        assertEquals("/coupon", next(FromWebActivity.class).getData().getPath());
        // The dial intent names no component, so it is read from the queue directly instead of
        // through next.
        mJs.callCustomerService();
        Intent call = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + mActivity.getString(R.string.syd_phone), call.getDataString());
        // gotoMoneyDetail also finishes the web screen, which isFinishing confirms.
        mJs.gotoMoneyDetail();
        next(MoneyDetailActivity.class);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void theLastPageCallsCloseThePageOnTheirWay() {
        // Runs logged out, showing that gotoMyMoney needs no login to open its screen and finish
        // this one.
        mJs.gotoMyMoney();
        next(MyMoneyActivity.class);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void bidAndCurrentAskALoggedOutUserToLogIn() {
        // A logged-out user gets LoginActivity with just_finish set instead of the bid screen.
        mJs.doBid("{\"bidId\":\"1001\",\"bidType\":\"p2p\",\"accountType\":2}");
        assertTrue(next(LoginActivity.class).getBooleanExtra("just_finish", false));
        mJs.doCurrent("{\"productType\":\"HQB\",\"subIndex\":\"0\",\"title\":\"小金罐\"}");
        next(LoginActivity.class);
    }

    @Test
    public void pageEffectsShowAndStore() {
        // Clipboard, stored risk status, tip, share and risk dialogs are checked in this order on
        // one activity. Each dialog check therefore reads the latest dialog shown so far.
        mJs.setClipBoard("{\"content\":\"SYD2017\"}");
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SYD2017", cm.getPrimaryClip().getItemAt(0).getText().toString());

        mJs.refreshRiskEstimateStatus("{\"status\":2}");
        assertEquals(2, SpHelper.getRiskStatus());
        // A payload without status is rejected with the parameter-error toast.
        mJs.refreshRiskEstimateStatus("{}");
        assertTrue(ShadowToast.showedToast("回调参数错误"));

        mJs.tipsAlert("{\"title\":\"收益说明\",\"content\":\"按日计息\"}");
        // The tip is a dialog fragment committed asynchronously. It can only be found, under an
        // empty tag, after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tip = mActivity.getSupportFragmentManager().findFragmentByTag("");
        Dialog tipDialog = ((DialogFragment) tip).getDialog();
        assertEquals("按日计息", ((TextView) tipDialog.findViewById(R.id.content)).getText().toString());

        mJs.showShareDialog("{\"title\":\"邀请好友\",\"url\":\"https://m.app.example/i/gd\",\"shareMenuList\":[\"copy_link\"]}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // level 0 gives the positive button its first-assessment label; level 1 in the next test
        // gives a different label.
        mJs.riskEstimate("{\"title\":\"风险评估\",\"content\":\"请先评估\",\"bidType\":\"p2p\",\"level\":0}");
        AlertDialog risk = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即评估", risk.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Clicking the positive button opens the risk page in a new web screen once the main
        // looper has run.
        risk.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://events.lending.example/static/risk/index.html",
                next(WebViewActivity.class).getStringExtra("url"));
    }

    /**
     * Calls riskEstimate from a plain thread, as a page would. It expects the dialog to be showing
     * once that thread has joined and the main looper has drained.
     */
    @Test
    public void riskEstimateFromTheBridgeThreadAsksOnTheScreen() throws InterruptedException {
        // the page calls the bridge on the WebView's own thread
        Thread bridgeThread = new Thread(() -> mJs.riskEstimate(
                "{\"title\":\"风险评估\",\"content\":\"请先评估\",\"bidType\":\"p2p\",\"level\":1}"));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog risk = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(risk.isShowing());
        assertEquals("重新评估", risk.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void updateDialogOnlyForANewerVersion() {
        // 99.0.0 is newer than the installed version, so the download screen starts. 1.0.0 is not
        // newer, so nothing starts and a toast quotes the current version name.
        mJs.showUpdateDialog("{\"version\":\"99.0.0\",\"url\":\"https://m.app.example/investco99.apk\"}");
        Intent update = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DownloadDialogActivity.class.getName(), update.getComponent().getClassName());
        mJs.showUpdateDialog("{\"version\":\"1.0.0\"}");
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("您的应用版本为" + GeneralInfoHelper.getVersionName() + "，无需更新"));
    }

    @Test
    public void openAppFallsBackToTheUrlWhenTheAppIsMissing() {
        // The package is not installed in the test environment. The page's url therefore opens in
        // a view intent, and the page's error hint is toasted.
        mJs.openApp("{\"packageName\":\"com.example.fund\",\"url\":\"https://fund.app.example/\",\"errorHint\":\"请先安装基金App\"}");
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://fund.app.example/", view.getDataString());
        assertTrue(ShadowToast.showedToast("请先安装基金App"));
        // Passing this app's own package with no url ends in a different error toast.
        mJs.openApp("{\"packageName\":\"" + mActivity.getPackageName() + "\"}");
        assertTrue(ShadowToast.showedToast("api调用错误"));
    }

    @Test
    public void accelerometerReadingsReachThePageWhileRegistered() {
        // No accelerometer exists until the shadow sensor manager is given one, so both the
        // support check and registration first return false.
        assertFalse(mJs.isSupportAccelerometerSensor());
        assertFalse(mJs.registerAccelerometerSensor());
        SensorManager sm = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(sensor);
        assertTrue(mJs.isSupportAccelerometerSensor());
        assertTrue(mJs.registerAccelerometerSensor());
        // A reading sent to the registered listeners is forwarded to the page as a javascript: URL
        // loaded into the WebView. That URL carries the data and a sensor key.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{1f, 2f, 9.5f}).build());
        ShadowWebView web = shadowOf(WebViewActivityTest.webView(mActivity));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:SYDBridge.nativeCallback('{\"data\":"));
        assertTrue(web.getLastLoadedUrl().contains("\"key\":\"sensor\""));
        // After unregistering, the sensor manager must have no listeners left.
        mJs.unregisterAccelerometerSensor();
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }
}
