/*
 * Robolectric tests of the app update flow. The main screen starts DownloadService with the
 * version check, the service asks the server, and it starts DownloadDialogActivity, which shows an
 * UpdateDialog. Each test publishes a release (version name, version code, forced flag) through
 * sServer before offer() runs that chain. The forced test continues through the download: the
 * major button starts DownloadService again, a DownloadManager request is queued, and a completion
 * broadcast ends the download and opens the package installer. UpdateHelper's check flag is reset
 * before and after each test because that singleton outlives any one test.
 */
package com.ralriren.investment.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.service.DownloadService;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.utils.UpdateHelper;
import com.ralriren.investment.android.widget.UpdateDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogActivityTest {

    /**
     * Returned by Backend.start and shared by every test in the class; release() changes what the
     * next version check answers.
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

    @Before
    public void notCheckedYet() {
        // Resetting the check flag lets offer() trigger a fresh version check in each test.
        UpdateHelper.getInstance().setIsCheckVersion(false);
        Backend.clearPopups();
    }

    /**
     * UpdateHelper lives as long as the process (here the test JVM): once the release is
     * forgotten its preference listener clears the forced update, so later tests start clean.
     */
    @After
    public void forgetTheRelease() {
        SpHelper.getDefaultSharedPreferences().edit().remove("new_version").commit();
        UpdateHelper.getInstance().setIsCheckVersion(false);
        // A failure here means the listener did not clear the forced update, and later tests would
        // start under it.
        assertFalse(UpdateHelper.getInstance().isForceUpdate());
    }

    /** The first screen to come up asks DownloadService for the version, which offers the update. */
    private static DownloadDialogActivity offer() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records started services without running them, so the check intent must be
        // the application's next started service, and it is then built and given a start command
        // by hand.
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.ACTION_CHECK_VERSION, check.getAction());
        // startCommand(0, 1) passes flags 0 and start id 1; the download run in the forced test
        // uses start id 2.
        Robolectric.buildService(DownloadService.class, check).create().startCommand(0, 1);
        Backend.settle();
        // The dialog activity is built from the exact intent the service started, so it receives
        // the offered version.
        Intent offer = Backend.nextStarted(DownloadDialogActivity.class);
        return Robolectric.buildActivity(DownloadDialogActivity.class, offer).setup().get();
    }

    private static UpdateDialog shownUpdateDialog() {
        // Returns the first recorded UpdateDialog that is still showing, or null. Callers
        // dereference the result, so a missing offer surfaces as a NullPointerException.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return (UpdateDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void anOptionalUpdateCanBePutOff() {
        sServer.release("3.2.0", 102, false);
        DownloadDialogActivity activity = offer();
        // Once a newer release is known, need_to_update must be stored as true.
        assertTrue(SpHelper.getDefaultSharedPreferences().getBoolean("need_to_update", false));
        UpdateDialog dialog = shownUpdateDialog();
        assertEquals("v3.2.0", ((TextView) dialog.findViewById(R.id.version_name)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_minor).getVisibility());
        // update_minor is the put-off button, and pressing it must close both the dialog and the
        // activity.
        dialog.findViewById(R.id.update_minor).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndDownloadsTheApk() {
        sServer.release("3.3.0", 103, true);
        // Writing to external storage is allowed before the offer, since the download below writes
        // under the Download folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadDialogActivity activity = offer();
        UpdateDialog dialog = shownUpdateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.update_minor).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ignore_layout).getVisibility());
        // Back is ignored on a forced update, so the dialog must still be showing afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.update_major).performClick();
        assertTrue(activity.isFinishing());
        Intent download = shadowOf(activity).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 2).get();
        assertTrue(DownloadService.isDownloading());
        ShadowDownloadManager manager = shadowOf((DownloadManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // The newest request's id is taken as the request count minus one, for example 0 when a
        // single request has been queued.
        long id = manager.getRequestCount() - 1;
        DownloadManager.Request request = manager.getRequest(id);
        // the release's package, which the stand-in's version entry names
        assertEquals("https://download.lendco.example/android/app-3.1.2.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/investco3.3.0.apk"));

        // The request is marked successful before the completion broadcast, so the service finds a
        // finished download when it handles the broadcast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DownloadService.isDownloading());
        boolean installer = false;
        // Every started activity intent is drained, remembering whether any carries the APK MIME
        // type, because other intents may have been started first.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            installer |= "application/vnd.android.package-archive".equals(next.getType());
        }
        assertTrue("the downloaded package goes to the installer", installer);
    }
}
