/*
 * Checks WebViewActivity itself: the page and title it shows from its launch intent, and the share
 * menu item a page turns on through the bridge. It also checks reload on return, back handling,
 * and the extra menu items of a debuggable build. The static helpers open the activity and reach
 * its WebView and bridge. JsCommunicationTest in the same package reuses them.
 */
package com.ralriren.investment.android.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ShareDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Builds the activity from title, url and refresh extras and runs setup. It then idles the
     * main looper so posted work, such as the page load, is done before the caller looks. It
     * returns the controller so later lifecycle steps can be driven.
     */
    static ActivityController<WebViewActivity> open(String title, String url, boolean refresh) {
        Intent intent = new Intent().putExtra("title", title).putExtra("url", url)
                .putExtra(WebViewActivity.NEED_TO_REFRESH, refresh);
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static WebView webView(WebViewActivity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    static JsCommunication bridge(WebViewActivity activity) {
        // Reads back the object registered on the WebView as a JavaScript interface under this
        // name; null means nothing is registered there.
        return (JsCommunication) shadowOf(webView(activity)).getJavascriptInterface("SYDNative");
    }

    @Test
    public void loadsThePageUnderItsTitleAndOffersTheShareThePageAsksFor() throws InterruptedException {
        WebViewActivity activity = open("帮助中心", "https://m.app.example/help", false).get();
        assertEquals("https://m.app.example/help", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("帮助中心", activity.getToolbar().getTitle().toString());
        // The share item starts hidden until a page asks for it.
        assertFalse(activity.getToolbar().getMenu().findItem(R.id.action_share).isVisible());

        // the page calls the bridge on the WebView's own thread
        Thread bridgeThread = new Thread(() -> bridge(activity).showShareMenu("{\"show\":true,\"share\":{\"title\":\"邀请\","
                + "\"url\":\"https://m.app.example/i/gd\",\"imageUrl\":\"" + new File("src/main/res/drawable/banner_default.png").toURI() + "\"}}"));
        bridgeThread.start();
        bridgeThread.join();
        // The bridge call comes from another thread, so the menu change is visible only after the
        // main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_share).isVisible());
        activity.onOptionsItemSelected(activity.getToolbar().getMenu().findItem(R.id.action_share));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // getShare holds the share data taken from the page's payload.
        assertEquals("https://m.app.example/i/gd", activity.getShare().getUrl());
    }

    @Test
    public void reloadsOnReturnWhenAskedAndBackClosesAtTheFirstPage() {
        ActivityController<WebViewActivity> c = open("积分商城", "https://m.app.example/1.1/mall", true);
        ShadowWebView web = shadowOf(webView(c.get()));
        // The count is read after setup, so reloads during opening are excluded. The full
        // pause-to-resume cycle must add exactly one.
        int reloads = web.getReloadInvocations();
        c.pause().stop().restart().start().resume();
        assertEquals(reloads + 1, web.getReloadInvocations());
        // With no page history, back finishes the activity.
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aDebuggableBuildOffersCopyingTheAddressAndClearingTheCache() {
        WebViewActivity release = open("帮助中心", "https://m.app.example/help", false).get();
        assertFalse(release.getToolbar().getMenu().findItem(R.id.action_current_url).isVisible());
        // The flag is set on the shared application info. Only activities opened after this line
        // see a debuggable build; the first one was opened before it.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        WebViewActivity activity = open("帮助中心", "https://m.app.example/help", false).get();
        Menu menu = activity.getToolbar().getMenu();
        assertTrue(menu.findItem(R.id.action_current_url).isVisible());
        // Copying the address puts the loaded URL on the clipboard. Clearing the cache calls
        // clearCache on the WebView and confirms with a toast.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_current_url));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.app.example/help", cm.getPrimaryClip().getItemAt(0).getText().toString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_clear_cache));
        assertTrue(shadowOf(webView(activity)).wasClearCacheCalled());
        assertTrue(ShadowToast.showedToast("WebView缓存清除完毕！"));
    }
}
