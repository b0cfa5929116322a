package com.ralriren.investment.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.Set;

import stubserver.StubServer;

/**
 * Runs the stand-in backend for a test class and points the app at it through SydApp's
 * host property, so that SydApp.onCreate, which Robolectric runs before each test, sends every
 * request there.
 */
public final class Backend {
    public static final String USER_NAME = "demo_lender";
    public static final String LOGIN_PASSWORD = "Demo@2017";

    private static StubServer sServer;

    private Backend() {
    }

    /** A fresh store from the seed for each test class (call from @BeforeClass). */
    public static StubServer start() {
        stop();
        sServer = StubServer.start(0);
        System.setProperty(SydApp.HOST_PROPERTY, sServer.baseUrl() + "app/");
        return sServer;
    }

    public static void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
        System.clearProperty(SydApp.HOST_PROPERTY);
    }

    /**
     * Waits until every request in the app's queue has been answered and its reply delivered on
     * the main looper.
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pendingRequests() == 0) {
                if (++quiet >= 3) {
                    return;
                }
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("requests still pending: " + pendingRequests());
    }

    private static int pendingRequests() {
        RequestQueue queue = SydApp.sRequestQueue;
        if (queue == null) {
            return 0;
        }
        try {
            Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            Set<?> requests = (Set<?>) field.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The intent of the next activity started (for a result or not) whose class is cls, dropping
     * the starts of other classes before it; null when there is none.
     */
    public static Intent nextStarted(Class<?> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Drops the popup queue an earlier test left behind: PopupManager lives as long as the process
     * (here the test JVM), and a popup still counted as showing would block every later one.
     */
    public static void clearPopups() {
        try {
            Field field = PopupManager.class.getDeclaredField("sManager");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a RecyclerView row as a finger would (rows report clicks from their touch listener). */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Logs the seeded user in through the app's login screen. */
    public static void logIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = controller.get();
        ((ClearableEditText) login.findViewById(R.id.account)).setText(USER_NAME);
        ((ClearableEditText) login.findViewById(R.id.password)).setText(LOGIN_PASSWORD);
        login.findViewById(R.id.login).performClick();
        settle();
        if (!User.isLogin()) {
            throw new AssertionError("the seeded user could not log in");
        }
        controller.pause().stop().destroy();
        settle();
    }
}
