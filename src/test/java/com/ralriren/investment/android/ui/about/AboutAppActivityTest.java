/*
 * Checks the about screen: the version line, copying the contact text to the clipboard with a
 * confirming toast, and a debug dialog reached by repeated taps on the logo.
 */
package com.ralriren.investment.android.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void showsTheVersionCopiesTheContactsAndHidesTheDebugInfoBehindTheLogo() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
        // Only the end of the version text is fixed; any label before 3.1.2版 is accepted.
        assertTrue(version, version.endsWith("3.1.2版"));

        about.findViewById(R.id.webchat_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must be the contact string itself, and the toast must format
        // that same string into its message.
        assertEquals(about.getString(R.string.webchat_content), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.already_copy_to_clipboard, about.getString(R.string.webchat_content)),
                ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 8; i++) {
            about.findViewById(R.id.logo).performClick();
        }
        // The latest dialog after eight taps is saved so the test can show that the ninth tap
        // opens a new, showing dialog rather than leaving an older one on top. That new dialog's
        // message must include the version.
        Dialog before = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.logo).performClick();
        Dialog debug = ShadowDialog.getLatestDialog();
        assertTrue(debug != before && debug.isShowing());
        String info = ((TextView) debug.findViewById(android.R.id.message)).getText().toString();
        assertTrue(info, info.contains("版本:3.1.2"));
    }
}
