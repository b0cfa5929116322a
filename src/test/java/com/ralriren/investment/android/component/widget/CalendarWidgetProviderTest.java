/*
 * Tests the repayment calendar home-screen widget. Logged out, it shows a login prompt. Once its
 * configuration screen gets a successful login, it shows the next seven days with a dot on each
 * day that has a repayment, hides the total until the eye button is pressed, and keeps the refresh
 * button after a refresh. Expected amounts are fetched from the server's period_day_repay
 * endpoint, so the test does not depend on fixed data. A shadow applies partial widget updates to
 * the hosted view, and buttons are pressed by running the started helper service by hand. A second
 * test checks that configuration is refused without a login and asks for the unlock pattern when
 * the lock is on.
 */
package com.ralriren.investment.android.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.lock.activity.UnlockPatternActivity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.SimpleCalendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * Installs the PartialUpdates shadow for AppWidgetManager in every test of this class.
 */
@Config(shadows = CalendarWidgetProviderTest.PartialUpdates.class)
@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetProviderTest {

    /** Robolectric's widget host drops partial updates; this one applies them like a launcher. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Reapplies the partial update onto the hosted view for that id, so later getViewFor
            // calls see its changes.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /**
     * Kept so that repayments can post to the same server the app talks to.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The stand-in's repayments per day ("yyyy-MM-dd" to cents) over the strip's seven days. */
    private static Map<String, Long> repayments(SimpleCalendar first, SimpleCalendar last) throws Exception {
        User user = User.getInstance();
        // Posts form fields as uid, the URL-encoded token and the date range in the dates' toDate
        // form.
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.baseUrl() + "app/bid/period_day_repay").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + user.getId() + "&sydaccesstoken=" + URLEncoder.encode(user.getToken(), "UTF-8")
                    + "&beginDate=" + first.toDate() + "&endDate=" + last.toDate()).getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Long> days = new HashMap<>();
        try (InputStream in = c.getInputStream()) {
            // Each entry of "data" gives a day key in monthStr and that day's amount in cents; a
            // repeated key keeps the last amount.
            for (Object o : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data")) {
                days.put(((JSONObject) o).getString("monthStr"), ((JSONObject) o).getLongValue("amount"));
            }
        }
        return days;
    }

    /** The request the screen made for target's result (skipping any other screen it started). */
    private static Intent forResult(Activity activity, Class<?> target) {
        ShadowActivity.IntentForResult next;
        // Drains the started-for-result queue in order; requests for other screens are consumed
        // and dropped, so a second call cannot see them.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (target.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        throw new AssertionError("no " + target.getSimpleName() + " started for a result");
    }

    /** Runs the helper service the widget's button starts, as the launcher would. */
    private static void press(View widget, int id) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so that the next started service is the one the click starts.
        shadowOf(app).clearStartedServices();
        widget.findViewById(id).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WidgetHelperService.class.getName(), service.getComponent().getClassName());
        // Creates the service and delivers the intent with start id 1, then idles the looper and
        // settles the backend so that the service's updates and requests complete.
        Robolectric.buildService(WidgetHelperService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
    }

    @Test
    public void stripShowsTheWeeksRepaymentsOnceTheOwnerLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts logged out so that the widget shows its login layout.
        User.clearUser(app);
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(CalendarWidgetProvider.class, R.layout.app_widget_calendar);
        View widget = host.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.refresh).getVisibility());
        shadowOf(app).clearNextStartedActivities();
        widget.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Opens the configuration screen as a launcher would, with the widget id in the standard
        // extra.
        Intent configure = new Intent(app, CalendarCheckActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        CalendarCheckActivity check = Robolectric.buildActivity(CalendarCheckActivity.class, configure).setup().get();
        // The configuration screen asks for a login first; the test logs in on the backend and
        // returns RESULT_OK for that request.
        Intent login = forResult(check, LoginActivity.class);
        Backend.logIn();
        shadowOf(check).receiveResult(login, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        // Success hands back RESULT_OK with the same widget id, which a launcher needs before it
        // keeps a configured widget.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(id, shadowOf(check).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Read again after configuration, so the assertions see the widget's state after login.
        widget = host.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.refresh).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progress_bar).getVisibility());
        // The total starts hidden behind asterisks.
        assertEquals("****", text(widget, R.id.expected_amount));
        SimpleCalendar day = new SimpleCalendar();
        // The range is today plus the six following days, built with the same constructor as the
        // cells below so that both agree at a month's end.
        SimpleCalendar last = new SimpleCalendar(day.getYear(), day.getMonth(), day.getDay() + 6);
        Map<String, Long> due = repayments(day, last);
        long total = 0;
        int[] dates = {R.id.day_of_week_1_date, R.id.day_of_week_2_date, R.id.day_of_week_3_date, R.id.day_of_week_4_date,
                R.id.day_of_week_5_date, R.id.day_of_week_6_date, R.id.day_of_week_7_date};
        int[] dots = {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5, R.id.dot_6, R.id.dot_7};
        for (int i = 0; i < 7; i++) {
            SimpleCalendar cell = new SimpleCalendar(day.getYear(), day.getMonth(), day.getDay() + i);
            // A day with no entry counts as 0; for example, 1200 on one day and 300 on another
            // give a total of 1500 and dots on those two days only.
            long amount = due.containsKey(cell.toDate()) ? due.get(cell.toDate()) : 0;
            total += amount;
            assertEquals(String.valueOf(cell.getDay()), text(widget, dates[i]));
            assertEquals(cell.toDate(), amount > 0 ? View.VISIBLE : View.GONE, widget.findViewById(dots[i]).getVisibility());
        }
        // The launch view shows only when the week has no repayment.
        assertEquals(total > 0 ? View.GONE : View.VISIBLE, widget.findViewById(R.id.launch).getVisibility());

        // The first press of the eye shows the summed cents as yuan, formatted by
        // formatAmountCent2Yuan with its unit suffix.
        press(widget, R.id.eye);
        assertEquals(BusinessHelper.formatAmountCent2Yuan(total) + "元", text(widget, R.id.expected_amount));
        // Refreshing keeps the refresh button and leaves the eye's state alone, so the next press
        // hides the total again.
        press(widget, R.id.refresh);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.refresh).getVisibility());
        press(widget, R.id.eye);
        assertEquals("****", text(widget, R.id.expected_amount));
    }

    @Test
    public void configuringNeedsALoginAndTheGestureWhenOneIsSet() {
        Application app = RuntimeEnvironment.getApplication();
        User.clearUser(app);
        // Id 7 is only passed through; no widget is created for it.
        Intent configure = new Intent(app, CalendarCheckActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        CalendarCheckActivity guest = Robolectric.buildActivity(CalendarCheckActivity.class, configure).setup().get();
        // A cancelled login shows a toast and cancels the configuration.
        shadowOf(guest).receiveResult(forResult(guest, LoginActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("未登录用户无法使用", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guest).getResultCode());

        Backend.logIn();
        // With the lock flag on, a logged-in configuration first asks for the unlock screen and
        // stays open until that result comes back.
        SpHelper.getDefaultSharedPreferences().edit().putBoolean("pattern_password_enable", true).commit();
        CalendarCheckActivity owner = Robolectric.buildActivity(CalendarCheckActivity.class, configure).setup().get();
        Intent unlock = forResult(owner, UnlockPatternActivity.class);
        assertFalse(owner.isFinishing());
        // An unlock result of RESULT_OK completes the configuration with RESULT_OK and finishes
        // the screen.
        shadowOf(owner).receiveResult(unlock, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
        assertTrue(owner.isFinishing());
    }
}
