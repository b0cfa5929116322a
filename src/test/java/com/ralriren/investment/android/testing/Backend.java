package com.ralriren.investment.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
