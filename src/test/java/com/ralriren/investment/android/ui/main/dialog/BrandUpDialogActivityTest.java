/*
 * Tests that the agree button of BrandUpDialogActivity finishes the screen, marks the agreement in
 * SpHelper and sends it to the server, where sServer can report it.
 */
package com.ralriren.investment.android.ui.main.dialog;

import static org.junit.Assert.assertTrue;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrandUpDialogActivityTest {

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
    public void agreeingRecordsThePlatformAgreementAndCloses() {
        Backend.logIn();
        BrandUpDialogActivity dialog = Robolectric.buildActivity(BrandUpDialogActivity.class).setup().get();
        // Back is pressed before agreeing, and the agree click afterwards still has to finish the
        // activity and record the agreement.
        dialog.onBackPressed();
        dialog.findViewById(R.id.agree).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(SpHelper.isProtocolAuthenticated());
        // The server check comes after settle, so the agreement request has been handled by the
        // time it is read.
        Backend.settle();
        assertTrue(sServer.agreed("huli"));
    }
}
