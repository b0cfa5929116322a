/*
 * Sends JPush broadcasts to the app and checks the receiver's results. Custom messages become
 * notifications whose tap opens the named activity, or the settings screen when the message names
 * a newer version. Messages are dropped when push is switched off or when they need a login that
 * no one has. Opened notifications are routed by their type, and logging in binds an alias on the
 * push service. push idles the main looper after each broadcast, so delivery has happened before
 * assertions read the notification manager or the started activities.
 */
package com.ralriren.investment.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.common.SettingsActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.Md5Util;

import cn.jpush.android.api.JPushInterface;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    /**
     * Refreshed before each test because Robolectric creates a new application for each one.
     */
    private Application mApp;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void loggedOut() {
        mApp = RuntimeEnvironment.getApplication();
        // Each test starts logged out, which is why the needToLogin message in the drop test is
        // discarded.
        User.clearUser(mApp);
    }

    /** What the push service broadcasts to the app (its package is the category). */
    private void push(String action, String key, String json) {
        Intent intent = new Intent(action).addCategory(mApp.getPackageName()).putExtra(key, json);
        mApp.sendBroadcast(intent);
        // Broadcasts are delivered through the main looper, so idling it runs the receiver before
        // push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent started() {
        // Consumes the oldest start recorded on the application; it returns null when there is
        // none, and the callers' getComponent then fails.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensItsTarget() throws Exception {
        // posted without a channel, and tapped through an implicit broadcast: both hold below target 26
        assertTrue(mApp.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"id\":7,\"title\":\"红包到账\","
                + "\"message\":\"您有一个新红包\",\"className\":\"" + MyRedEnvelopeActivity.class.getName() + "\"}");
        List<Notification> list = shown();
        // Exactly one notification is posted, with the message's title as its content title.
        assertEquals(1, list.size());
        assertEquals("红包到账", shadowOf(list.get(0)).getContentTitle().toString());
        // Sending the content PendingIntent and idling plays the tap through to the start of the
        // target class named in the message.
        list.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = started();
        assertEquals(MyRedEnvelopeActivity.class.getName(), open.getComponent().getClassName());
        // The start comes from a non-activity context, so FLAG_ACTIVITY_NEW_TASK must be set on
        // it.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theEarlierOfTwoNotificationsShownTogetherStillOpensItsTarget() throws Exception {
        // Android treats pending intents that differ only in extras as the same, so this catches
        // the second message's target taking over the first notification's tap.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"id\":11,\"title\":\"红包到账\","
                + "\"message\":\"x\",\"className\":\"" + MyRedEnvelopeActivity.class.getName() + "\"}");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"id\":12,\"title\":\"回款\","
                + "\"message\":\"y\",\"className\":\"" + MoneyDetailActivity.class.getName() + "\"}");
        // Only the notification titled like the first message is tapped.
        for (Notification n : shown()) {
            if ("红包到账".equals(shadowOf(n).getContentTitle().toString())) {
                n.contentIntent.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyRedEnvelopeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aMessageForANewerVersionBecomesAnUpgradeReminderThatOpensTheSettings() throws Exception {
        // Version 99.0.0 is above the app's own, which turns the message into an upgrade reminder.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE,
                "{\"id\":10,\"title\":\"新版本\",\"message\":\"x\",\"version\":\"99.0.0\"}");
        shown().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void messagesAreDroppedWhenPushIsOffOrTheyNeedALoggedInUser() {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE,
                "{\"id\":8,\"title\":\"回款\",\"message\":\"到账\",\"needToLogin\":1}");
        // needToLogin 1 with nobody logged in posts nothing.
        assertEquals(0, shown().size());
        // apply updates the in-memory preferences at once, so the next broadcast already sees push
        // switched off.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("msg_push", false).apply();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"id\":9,\"title\":\"公告\",\"message\":\"x\"}");
        assertEquals(0, shown().size());
    }

    @Test
    public void anOpenedNotificationIsRoutedByItsType() {
        // Type 3 opens the money detail, and type 1 opens a web page on the given url.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"type\":\"3\"}");
        assertEquals(MoneyDetailActivity.class.getName(), started().getComponent().getClassName());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
                "{\"type\":\"1\",\"title\":\"活动\",\"url\":\"https://events.app.example/static/app_guide/\"}");
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://events.app.example/static/app_guide/", web.getStringExtra("url"));
    }

    @Test
    public void loggingInBindsTheUsersAliasOnThePushService() {
        Backend.logIn();
        // Idling after the login lets the alias binding run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The alias is the MD5 hex of T_ followed by the user id, and user_bind_jpush records that
        // the binding was made.
        assertEquals(Md5Util.md5Hex("T_" + User.getInstance().getId()), JPushInterface.sAlias);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("user_bind_jpush", false));
    }
}
