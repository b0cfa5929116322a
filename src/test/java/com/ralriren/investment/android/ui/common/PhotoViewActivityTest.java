/*
 * Robolectric tests of the photo viewer, which reads url, title, contentTitle and contentDetail
 * extras. The first test loads a drawable from the project's res folder through its file URI,
 * checks the texts, grants storage and saves the image. The saved file is expected under
 * SydApp.PIC_DIR_PATH, named by the MD5 hex of the url plus .jpg. The second test passes a url to
 * a missing file and expects a failure toast, a hidden detail area and no save button. Picasso
 * loads on its own threads, so both tests sleep and advance the paused main looper in small steps
 * until a view changes.
 */
package com.ralriren.investment.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.utils.Md5Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Lets Picasso's threads load the image; they batch on the (paused) clock. */
    private static void waitFor(View v) throws InterruptedException {
        // Polls up to 250 times, each time sleeping 20 ms and advancing the clock 50 ms, about
        // five seconds of real time, until v becomes visible. It returns silently on timeout, so
        // callers assert the outcome themselves.
        for (int i = 0; i < 250 && v.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void showsTheImageWithItsTextsAndSavesItOnceStorageIsAllowed() throws Exception {
        // A file URI pointing at a drawable in the source tree gives Picasso an image it can load
        // without any network.
        String url = new File("src/main/res/drawable/banner_default.png").toURI().toString();
        PhotoViewActivity a = Robolectric.buildActivity(PhotoViewActivity.class, new Intent()
                .putExtra("url", url).putExtra("title", "担保函")
                .putExtra("contentTitle", "担保机构").putExtra("contentDetail", "全额本息担保")).setup().get();
        View save = a.findViewById(R.id.save);
        waitFor(save);
        assertNotNull(((ImageView) a.findViewById(R.id.photo)).getDrawable());
        assertEquals("担保函", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("全额本息担保", ((TextView) a.findViewById(R.id.gua_detail)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        // The file is expected in the picture directory, named by the MD5 hex of the same url
        // string followed by .jpg.
        File saved = new File(SydApp.PIC_DIR_PATH + Md5Util.md5Hex(url) + ".jpg");
        // The success toast may appear only after more background work, so the loop sleeps and
        // idles for up to 250 rounds before the file is checked.
        for (int i = 0; i < 250 && !ShadowToast.showedToast(a.getString(R.string.save_successfully)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast(a.getString(R.string.save_successfully)));
        assertTrue(saved.isFile());

        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMissingImageIsReportedAndCannotBeSaved() throws Exception {
        PhotoViewActivity a = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent().putExtra("url", "file:///nowhere.png")).setup().get();
        // With only a url extra, the detail area is hidden from the start.
        assertEquals(View.GONE, a.findViewById(R.id.detail_area).getVisibility());
        View progress = a.findViewById(R.id.progress);
        // Waits while the progress view stays visible, for up to 250 rounds of a 20 ms sleep and a
        // 50 ms clock advance, since it hides once the load ends.
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ShadowToast.showedToast("图片下载失败！"));
        assertEquals(View.GONE, a.findViewById(R.id.save).getVisibility());
    }
}
