/*
 * Builds a one-entry jar as the patch and publishes it on the StubServer for version 3.1.2. The
 * tests then check what the patch round leaves on disk: the downloaded file, the removal of
 * another file in the patches directory, and patches.xml holding the version, file name and MD5.
 * They also check that the unsigned jar fails PatchVerifier and that a damaged download is fetched
 * again on the next query. fetched settles the Volley query and then polls the file, because the
 * download finishes on another thread.
 */
package com.ralriren.investment.android.patch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.utils.GeneralInfoHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * The hot-patch round at the app's start (SydApp.onCreate runs InjectTool.init, injectPatch and
 * queryPatch) against the stand-in's patch list. Dex injection only runs on API 15-25, so on the
 * host's API 35 the query, download, check and clean-up run and nothing is injected.
 */
@RunWith(RobolectricTestRunner.class)
public class InjectToolTest {

    /**
     * Bytes of the published jar; tests compare downloads against them, and fetched uses their
     * length to tell when the file is complete.
     */
    private static byte[] sPatch;

    @BeforeClass
    public static void publishPatch() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the jar archive before its bytes are
        // taken.
        try (JarOutputStream out = new JarOutputStream(jar)) {
            out.putNextEntry(new JarEntry("classes.dex"));
            out.write("dex\n035\0 fixed code".getBytes("UTF-8"));
            out.closeEntry();
        }
        sPatch = jar.toByteArray();
        Backend.start().publishPatch("3.1.2", "", 21, "patch-3.1.2-1.jar", sPatch);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static File patchDir() {
        return new File(app().getFilesDir(), "patches");
    }

    /** Answers the start's query and waits for the download (it runs on OkHttp's threads). */
    private static File fetched() throws InterruptedException {
        Backend.settle();
        File patch = new File(patchDir(), "patch-3.1.2-1.jar");
        // Polls every 20 ms up to 250 times, about five seconds; a file that never reaches full
        // length is returned anyway, and the byte comparison then fails.
        for (int i = 0; i < 250 && patch.length() < sPatch.length; i++) {
            Thread.sleep(20);
        }
        return patch;
    }

    @Test
    public void theStartFetchesThePatchForThisVersionButInjectsNothingOnThisApiLevel() throws Exception {
        assertEquals("3.1.2", GeneralInfoHelper.getVersionName());
        // A file planted before the query is answered shows that the round deletes files other
        // than the current patch.
        File stale = new File(patchDir(), "patch-old.jar");
        Files.write(stale.toPath(), new byte[]{1, 2, 3});
        File patch = fetched();
        assertArrayEquals(sPatch, Files.readAllBytes(patch.toPath()));
        assertFalse(stale.exists());
        String config = new String(Files.readAllBytes(new File(app().getFilesDir(), "patches.xml").toPath()), "UTF-8");
        assertTrue(config, config.contains("appVersionName=\"3.1.2\"") && config.contains("patch-3.1.2-1.jar")
                && config.contains(PatchVerifier.getMd5ByFile(patch)));

        InjectTool.injectPatch(app());
        // With nothing injected on this API level, the retry counter stays at its default of zero.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getInt("retry_patch_times", 0));
    }

    @Test
    public void anUnsignedPatchFailsTheSignatureCheck() throws Exception {
        File patch = fetched();
        // the check injectAboveEqualApiLevel14 makes on API 15-25 before loading a patch
        assertFalse(PatchVerifier.verifyJar(patch));
    }

    @Test
    public void aDamagedPatchIsRemovedAndFetchedAgain() throws Exception {
        File patch = fetched();
        // Overwriting the file makes its content differ from the recorded MD5, so the next query
        // has to replace it.
        Files.write(patch.toPath(), "damaged".getBytes("UTF-8"));
        InjectTool.queryPatch();
        patch = fetched();
        assertArrayEquals(sPatch, Files.readAllBytes(patch.toPath()));
    }
}
