/*
 * Robolectric tests of the More screen's feature grid. They check that the last home guide entry
 * opens it, where each tile leads when logged out, and the invite tile and camera-permission flow
 * when logged in. open() builds the screen and drains intents started before any tap. tap() clicks
 * a tile, idles the main looper and returns the intent that click started, or null. The scan tests
 * go from tile 0 to the permission request and a hand-delivered permission result. The outcome is
 * then the capture screen, nothing at all, or a hint dialog leading to the app settings.
 */
package com.ralriren.investment.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.about.AboutAppActivity;
import com.ralriren.investment.android.ui.passport.CaptureActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.remind.InvestmentRemindActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /**
     * Set by open() and used by tap() and answerCamera(), so each test must call open() before
     * tapping.
     */
    private MoreActivity mMore;
    private GridView mGrid;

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
        User.clearUser(RuntimeEnvironment.getApplication());
    }

    private void open() {
        mMore = Robolectric.buildActivity(MoreActivity.class).setup().get();
        mGrid = (GridView) mMore.findViewById(R.id.feature_layout);
        // Each call of getNextStartedActivity removes one intent, so this empty loop drains the
        // queue before any tap.
        while (shadowOf(mMore).getNextStartedActivity() != null) {
            // screens started before this one (the login's way back) are not this screen's doing
        }
    }

    private Intent tap(int position) {
        // The tile's view is built fresh from the adapter and passed as the clicked view, with the
        // position also used as the row id.
        mGrid.performItemClick(mGrid.getAdapter().getView(position, null, mGrid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mMore).getNextStartedActivity();
    }

    /** A scan first shows the system's permission question. */
    private void asksForTheCamera() {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tap(0).getAction());
    }

    private void answerCamera(int result) {
        // After checking that the camera was the permission asked for, the answer is delivered by
        // calling onRequestPermissionsResult directly with request code 2.
        assertEquals(Manifest.permission.CAMERA, shadowOf(mMore).getLastRequestedPermission().requestedPermissions[0]);
        mMore.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomeGuideLeadsHere() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        LinearLayout guide = (LinearLayout) main.findViewById(R.id.guide_layout);
        guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.img).performClick();
        assertNotNull(Backend.nextStarted(MoreActivity.class));
    }

    @Test
    public void eachTileOpensItsService() {
        open();
        // Logged out, there are eight tiles and the eighth has no item, so tapping it starts
        // nothing. Tile 0 leads to login rather than to scanning.
        assertEquals(8, mGrid.getAdapter().getCount());
        assertNull(mGrid.getAdapter().getItem(7));
        assertEquals(LoginActivity.class.getName(), tap(0).getComponent().getClassName());
        assertEquals(InvestmentRemindActivity.class.getName(), tap(1).getComponent().getClassName());
        assertEquals("https://m.app.example/help", tap(2).getStringExtra("url"));
        Intent call = tap(3);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial number comes from the syd_phone string resource. The rating tile opens the
        // market link for this app's own package.
        assertEquals("tel:" + mMore.getString(R.string.syd_phone), call.getDataString());
        assertEquals("https://events.app.example/static/app_guide/", tap(4).getStringExtra("url"));
        assertEquals("market://details?id=" + mMore.getPackageName(), tap(5).getDataString());
        assertEquals(AboutAppActivity.class.getName(), tap(6).getComponent().getClassName());
        assertNull(tap(7));
    }

    @Test
    public void aLoggedInUserScansOnceTheCameraIsAllowedAndIsInvited() {
        Backend.logIn();
        open();
        assertEquals(8, mGrid.getAdapter().getCount());
        // Logged in, the eighth tile opens the invite page in the web screen.
        Intent invite = tap(7);
        assertEquals(WebViewActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("https://events.app.example/static/invite_friend_new/", invite.getStringExtra("url"));

        asksForTheCamera();
        // The permission is granted on the application before the answer is delivered, so the
        // later tap(0) finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerCamera(PackageManager.PERMISSION_GRANTED);
        assertEquals(CaptureActivity.class.getName(), shadowOf(mMore).getNextStartedActivity().getComponent().getClassName());
        // once allowed, the next scan needs no question
        assertEquals(CaptureActivity.class.getName(), tap(0).getComponent().getClassName());
    }

    @Test
    public void aRefusedCameraIsReportedOrLeadsToTheAppSettings() {
        Backend.logIn();
        open();
        PackageManager pm = mMore.getPackageManager();
        asksForTheCamera();
        // When a rationale should be shown, a denial starts nothing and shows no alert dialog.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerCamera(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(mMore).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The second case uses a freshly opened screen. With no rationale, the denial shows an
        // alert whose positive button opens this app's details page in the system settings.
        open();
        asksForTheCamera();
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerCamera(PackageManager.PERMISSION_DENIED);
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(mMore).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mMore.getPackageName(), settings.getDataString());
        // The negative button is only required to have some label.
        assertTrue(hint.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length() > 0);
    }
}
