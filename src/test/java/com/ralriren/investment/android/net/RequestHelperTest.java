/*
 * Sends real requests through the app's Volley queue to the local StubServer and checks how
 * replies are handled. Parsed bodies reach the callbacks of both the RequestHelper builder and the
 * older FastJsonRequest. A not-logged-in reply broadcasts APP_NEED_LOGIN, and a downtime reply
 * starts DowntimeActivity with the server's message. Each test begins logged out with downtime
 * off, and Backend.settle waits until the queue is empty and replies have been delivered on the
 * main looper before anything is asserted.
 */
package com.ralriren.investment.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.Url;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.common.DowntimeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The network core against the stand-in backend on 127.0.0.1, named by SydApp.HOST_PROPERTY. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /**
     * Kept so that tests can switch the server's downtime message on and off.
     */
    private static StubServer sServer;

    /**
     * Each success callback appends its parsed body here; settling after each request keeps the
     * order equal to the order sent.
     */
    private final List<JSONObject> mReplies = new ArrayList<JSONObject>();

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void loggedOutAndUp() {
        User.clearUser(RuntimeEnvironment.getApplication());
        // The server is shared across the class and the downtime test turns downtime on, so it is
        // reset before every test.
        sServer.setDowntime(null);
    }

    /**
     * Builds the mobile-check request without sending it; callers enqueue it.
     */
    private NetRequest<JSONObject> checkMobile(String mobile) {
        return RequestHelper.getRequest(Url.PASSPORT_APPCHECKMOBILE, new TypeReference<JSONObject>() {
        }, new SimpleCallback<JSONObject>() {
            @Override
            public void onResponseSuccessful(JSONObject response) {
                mReplies.add(response);
            }
        }).addParameter("mobile", mobile).noUserInfo();
    }

    /** A FastJsonRequest as the older screens send it, with its own form parameters. */
    private void fastJson(String path, final Map<String, String> params) {
        // The URL is the configured host plus the path, so it reaches the StubServer only while
        // the property set by Backend.start is in force.
        new FastJsonRequest<JSONObject>(SydApp.sHost + path, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                mReplies.add(response);
            }
        }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The parent's parameters are kept and the test's are added over them, so a key
                // given here replaces one of the same name.
                Map<String, String> p = super.getParams();
                p.putAll(params);
                return p;
            }
        }.enqueue();
    }

    @Test
    public void parsedRepliesReachTheCallbacks() {
        // Confirms that the host came from the property and points at the local server.
        assertTrue(SydApp.sHost.startsWith("http://127.0.0.1:"));
        checkMobile("13800138000").enqueue();
        Backend.settle();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "13911112222");
        fastJson("appCheckMobile", params);
        Backend.settle();

        assertEquals(2, mReplies.size());
        assertTrue(mReplies.get(0).getJSONObject("data").getBooleanValue("registered"));
        // Comparing with Boolean.FALSE also fails when the field is absent, because getBoolean
        // then returns null.
        assertEquals(Boolean.FALSE, mReplies.get(1).getJSONObject("data").getBoolean("registered"));
    }

    @Test
    public void notLoggedInReplyBroadcastsTheExpiry() {
        fastJson("account/safecenter", new HashMap<String, String>());
        Backend.settle();

        // safecenter needs a login and the test is logged out, so the reply carries errorCode 302,
        // yet it still reaches the success callback.
        assertEquals(302, mReplies.get(0).getIntValue("errorCode"));
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, since others may have been sent before this
        // request.
        assertEquals("APP_NEED_LOGIN", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void downtimeReplyOpensTheMaintenanceNotice() throws Exception {
        sServer.setDowntime("系统维护中，预计10:00恢复");
        checkMobile("13800138000").enqueue();
        Backend.settle();

        assertEquals(699, mReplies.get(0).getIntValue("errorCode"));
        Intent notice = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DowntimeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("系统维护中，预计10:00恢复", notice.getStringExtra("message"));
        // each failing request starts it: single-top, they bring up one notice
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(notice.getComponent(), 0).launchMode);
    }
}
