/*
 * Tests signing in on the website by QR code. The scanner is handed a generated camera frame, and
 * the server's answer starts SecurityLoginConfirmActivity with the scanned key; confirming there
 * completes the login. The StubServer from Backend.start is kept so tests can issue a web login
 * key and read its state. Each test signs in first and drops recorded activity starts, and a code
 * confirmed once or never issued is refused with a toast.
 */
package com.ralriren.investment.android.ui.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** QR login on the website: the scanned code is confirmed by the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Width and height in pixels, used both for the QR matrix and for the NV21 buffer.
     */
    private static final int SIZE = 240;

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
    public void logIn() {
        Backend.logIn();
        // Recorded starts are cleared on the application, so leftovers from signing in or an
        // earlier test are not read as the scanner's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A camera preview frame (NV21) showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // NV21 is a full-size luminance plane followed by half-size interleaved chroma, so 240 ×
        // 240 × 3 / 2 = 86,400 bytes; only luminance is written, dark modules 0 and light 255,
        // chroma left at zero.
        byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                nv21[y * SIZE + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Opens the scanner, hands it the frame and waits for the passport's answer. */
    private static CaptureActivity scan(byte[] frame) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Hands the frame straight to the scanner without a camera; the activity is expected to
        // finish once the backend has answered.
        capture.onFrame(frame, SIZE, SIZE);
        Backend.settle();
        assertTrue(capture.isFinishing());
        return capture;
    }

    @Test
    public void scannedWebLoginIsConfirmed() throws Exception {
        String key = sServer.webLoginCode();
        Intent confirm = shadowOf(scan(frame(key))).getNextStartedActivity();
        assertEquals(key, confirm.getStringExtra("keycode"));
        // Scanning alone moves the key to the scanned state; confirming comes next.
        assertEquals("scanned", sServer.webLoginState(key));

        SecurityLoginConfirmActivity activity =
                Robolectric.buildActivity(SecurityLoginConfirmActivity.class, confirm).setup().get();
        activity.findViewById(R.id.ok_button).performClick();
        Backend.settle();
        assertTrue(activity.isFinishing());
        // After confirming, the key's state holds 100001, the same number LoginActivityTest
        // expects as the signed-in user's id.
        assertEquals("100001", sServer.webLoginState(key));
    }

    @Test
    public void usedOrUnknownCodeIsRefused() throws Exception {
        String key = sServer.webLoginCode();
        Intent confirm = shadowOf(scan(frame(key))).getNextStartedActivity();
        SecurityLoginConfirmActivity first =
                Robolectric.buildActivity(SecurityLoginConfirmActivity.class, confirm).setup().get();
        first.findViewById(R.id.ok_button).performClick();
        Backend.settle();
        // Built from the same intent, so the second confirm sends a key already used.
        SecurityLoginConfirmActivity again =
                Robolectric.buildActivity(SecurityLoginConfirmActivity.class, confirm).setup().get();
        again.findViewById(R.id.ok_button).performClick();
        Backend.settle();
        assertEquals("二维码已失效，请刷新后重新扫描", ShadowToast.getTextOfLatestToast());

        CaptureActivity unknown = scan(frame("https://passport.lendco.example/connect/barcode?key=unknown"));
        assertEquals("二维码已失效，请刷新后重新扫描", ShadowToast.getTextOfLatestToast());
        // The unknown code starts nothing and gives the same toast as a reused one.
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());
    }
}
