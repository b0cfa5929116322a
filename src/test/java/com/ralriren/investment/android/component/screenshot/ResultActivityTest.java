/*
 * Tests the screenshot flow from end to end. A fake media provider reports a freshly copied image
 * as the newest one, and the observed screen starts ResultActivity with that image's path. The
 * result screen draws the image with its footer in the background, runs a shrink animation and
 * then opens a share window. The tests check that cancel finishes the screen, that no copy-link
 * option is offered, that mail attaches the footer image, and that Weibo opens WBShareActivity
 * once its package is installed.
 */
package com.ralriren.investment.android.component.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.WBShareActivity;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.MoreActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /** The media store's image table, as the system's media provider answers it: the newest image. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The path the next query returns; screenshotResult sets it before the change is
         * announced.
         */
        static String sNewest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row, the path and then the current time in seconds,
            // placed in the columns of the caller's projection; the caller's first column must
            // therefore be the path and its second the date.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{sNewest, System.currentTimeMillis() / 1000});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static File screenshotFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        dir.mkdirs();
        // a new name each time: the observer skips a screenshot it has already reported
        File shot = new File(dir, "Screenshot_" + System.nanoTime() + ".png");
        // Copies a drawable from the source tree as the screenshot; the path is relative to the
        // test run's working directory.
        Files.copy(new File("src/main/res/drawable/banner_default.png").toPath(), shot.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return shot;
    }

    /** Takes a screenshot on a screen and opens the result as the screen does; returns it with its share window up. */
    private static ResultActivity screenshotResult() throws Exception {
        // Granted before the screen is built, so the screen starts with read and write storage
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the fake provider under the media store's authority, so media store queries
        // reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Set before the change is announced, because the query that follows the announcement
        // reads it.
        MediaProvider.sNewest = screenshotFile().getAbsolutePath();
        // Announces a change to image row 31 under the external images URI; idling the main looper
        // then delivers it to the screen's observer.
        screen.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "31"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must have started ResultActivity with the file's path in the "filepath"
        // extra.
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(new File(result.getStringExtra("filepath")).isFile());

        ResultActivity a = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        ImageView image = (ImageView) a.findViewById(R.id.screenshot);
        // Polls up to 250 times, 20 ms apart (about 5 seconds), for the image to appear, idling
        // the looper so that posted results land.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20); // the footer is drawn in the background
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        // the display's frames run the shrink animation, after which the share window opens
        Animation shrink = image.getAnimation();
        // The two calls, at now and 400 ms later, drive the animation from its start to a time
        // taken as past its end, so that what follows its end runs on the next idle.
        shrink.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        shrink.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 400, new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static PopupWindow shareWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Finds the share item by its label text and clicks the label's parent; only the first match
     * is used.
     */
    private static void tap(String label) {
        ArrayList<View> hits = new ArrayList<>();
        shareWindow().getContentView().findViewsWithText(hits, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) hits.get(0).getParent()).performClick();
    }

    @Test
    public void aScreenshotOfAScreenOpensItsShareWithTheQrFooter() throws Exception {
        ResultActivity a = screenshotResult();
        assertTrue(shareWindow().isShowing());
        shareWindow().getContentView().findViewById(R.id.cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theScreenshotGoesByMailWithItsImageOrToWeiboButNotAsALink() throws Exception {
        ResultActivity a = screenshotResult();
        ArrayList<View> copy = new ArrayList<>();
        // A screenshot offers no share item with the copy-link label.
        shareWindow().getContentView().findViewsWithText(copy, "复制链接", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(copy.isEmpty());
        tap("客服邮箱");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser carries the mail intent in EXTRA_INTENT, and the attachment's path names a
        // screenshot_qr_ file.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().contains("screenshot_qr_"));

        // Installing a package named com.sina.weibo in the shadow package manager makes the Weibo
        // item open WBShareActivity.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(a.getPackageManager()).installPackage(weibo);
        tap("新浪微博");
        assertEquals(WBShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
