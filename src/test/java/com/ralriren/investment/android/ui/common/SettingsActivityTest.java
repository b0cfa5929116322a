/*
 * Robolectric tests of the settings screen. The first test toggles the push switch across two
 * activity instances, showing the choice is stored in the msg_push preference and read back on
 * creation, then checks that about opens AboutAppActivity. The second test runs the version check
 * with no release published, expecting the no-new-version toast and no red dot. It then publishes
 * 3.2.0 through sServer and checks that the dot appears, that the offer carries that version with
 * neither force nor ignore, and that a fresh screen keeps the dot.
 */
package com.ralriren.investment.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.app.VersionEntity;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.about.AboutAppActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static StubServer sServer;

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void thePushSwitchIsStoredAndAboutOpensTheAboutPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each preference read uses the opposite of the expected value as its default, so a
        // missing key fails the check instead of passing by accident.
        settings.findViewById(R.id.msg_push).performClick();
        assertFalse(SpHelper.getDefaultSharedPreferences().getBoolean("msg_push", true));
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The second instance must read the stored false on creation and show the switch
        // unchecked.
        assertFalse(((android.widget.CompoundButton) settings.findViewById(R.id.msg_push_switch)).isChecked());
        settings.findViewById(R.id.msg_push).performClick();
        assertTrue(SpHelper.getDefaultSharedPreferences().getBoolean("msg_push", false));

        settings.findViewById(R.id.about).performClick();
        assertEquals(AboutAppActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVersionCheckOffersANewReleaseAndMarksIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.check_version).performClick();
        Backend.settle();
        assertEquals(settings.getString(R.string.no_new_version), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, settings.findViewById(R.id.red_dot).getVisibility());

        // Publishing a release on the shared server changes what the next check answers.
        sServer.release("3.2.0", 102, false);
        settings.findViewById(R.id.check_version).performClick();
        Backend.settle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.red_dot).getVisibility());
        Intent offer = Backend.nextStarted(DownloadDialogActivity.class);
        // The offer carries the version as a VersionEntity parcelable under PARAM_DIALOG_CONFIG.
        VersionEntity version = offer.getParcelableExtra(DownloadDialogActivity.PARAM_DIALOG_CONFIG);
        assertEquals("3.2.0", version.getVersion());
        assertFalse(version.isForce());
        assertFalse(version.isShowIgnore());

        // The dot stays while the newer version is known.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.red_dot).getVisibility());
    }
}
