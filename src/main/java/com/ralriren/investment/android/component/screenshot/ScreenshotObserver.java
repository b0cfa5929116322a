/*
 * Reports new screenshots to one registered listener by watching two sources at once: MediaStore
 * image inserts through a ContentObserver, and file creation in the screenshot directory through a
 * FileObserver. Both paths filter candidates, then pass them through isSameFile and
 * newScreenshotComing, which share sScreenshotPath to drop a second report of the same screenshot.
 * Delivery is posted to the main-thread HANDLER. startWatching must run first to set the listener
 * and begin both observers. stopWatching ends both and clears the listener.
 */
package com.ralriren.investment.android.component.screenshot;

import android.Manifest;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;

import java.io.File;

public class ScreenshotObserver {
    private static final String TAG = ScreenshotObserver.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final File DIRECTORY_PICTURES = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    private static final File DIRECTORY_DCIM = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
    private static final File DIRECTORY_SCREENSHOT;

    static {
        // Xiaomi devices get DCIM/Screenshots, all others Pictures/Screenshots, and only this one
        // directory is watched by FILE_OBSERVER.
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            DIRECTORY_SCREENSHOT = new File(DIRECTORY_DCIM, "Screenshots");
        } else {
            DIRECTORY_SCREENSHOT = new File(DIRECTORY_PICTURES, "Screenshots");
        }
    }

    /**
     * Built during class initialization, so GeneralInfoHelper must already supply a context when
     * the class is first touched; ContentObserver callbacks and listener calls both run on this
     * main looper.
     */
    private static final Handler HANDLER = new Handler(GeneralInfoHelper.getContext().getMainLooper());
    private static final String[] PROJECTION = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
    /**
     * The last reported path, read by isSameFile to suppress duplicates; it stays empty until the
     * first report.
     */
    private static String sScreenshotPath;
    private static ScreenshotListener sListener;

    /**
     * 新的截图
     *
     * @param newPath 路径
     */
    private static synchronized void newScreenshotComing(final String newPath) {
        // The runnable delivers the path captured when it is posted, so each path reaches the
        // listener even if another arrives before it runs.
        sScreenshotPath = newPath;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so a path queued before
                // stopWatching is dropped.
                if (sListener != null) {
                    Log.d(TAG, "onScreenshot: " + newPath);
                    sListener.onScreenshot(newPath);
                }
            }
        });
    }

    /**
     * 是否和上一个接收到的截屏一样
     *
     * @param newPath 新截屏路径
     */
    private static synchronized boolean isSameFile(String newPath) {
        // Compares file names only, ignoring directories and one leading dot, so
        // ".Screenshot_1.png" and "Screenshot_1.png" count as the same; with no earlier path it is
        // never a duplicate.
        return TextUtils.isEmpty(sScreenshotPath) ? false : TextUtils.equals(removePrefixDot(new File(sScreenshotPath).getName()), removePrefixDot(new File(newPath).getName()));
    }

    /**
     * 去除文件前缀的.
     *
     * @param filename 原始文件名
     * @return 处理后的文件名
     */
    private static String removePrefixDot(@NonNull String filename) {
        // Removes at most one dot: "..a" becomes ".a".
        return filename.startsWith(".") ? filename.substring(1) : filename;
    }

    private static final ContentObserver CONTENT_OBSERVER = new ContentObserver(HANDLER) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (!AppHelper.checkPermission(GeneralInfoHelper.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.d(TAG, "缺少READ_EXTERNAL_STORAGE权限");
                return;
            }
            ContentResolver contentResolver = GeneralInfoHelper.getContext().getContentResolver();
            // Accepts the images collection URI itself or one followed by a numeric id such as
            // ".../images/media/42"; other URIs are ignored.
            if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "(/\\d+)?")) {
                // Newest first, so the first row is the most recently added image, even when the
                // whole collection is queried.
                Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                        // DATE_ADDED is in seconds, so milliseconds are divided down to match.
                        long now = System.currentTimeMillis() / 1000;
                        // With now = 1000, a dateAdded of 998 or 1002 passes and 997 fails; the
                        // path must also contain "screenshot" in any case.
                        if (Math.abs(now - dateAdded) <= 2 && data.toLowerCase().contains("screenshot")) {
                            Log.d(TAG, "onChange: " + data);
                            File newFile = new File(data);
                            if (newFile.exists() && newFile.isFile() && !isSameFile(data)) {
                                newScreenshotComing(data);
                            }
                        }
                    }
                    cursor.close();
                }
            }
        }
    };

    private static final FileObserver FILE_OBSERVER = new FileObserver(DIRECTORY_SCREENSHOT.getPath(), FileObserver.ALL_EVENTS) {
        @Override
        public void onEvent(int event, String path) {
            switch (event) {
                // Only CREATE is acted on, even though ALL_EVENTS are subscribed; path is the name
                // relative to the watched directory.
                case FileObserver.CREATE:
                    File newFile = new File(DIRECTORY_SCREENSHOT, path);
                    String newFilePath = newFile.getAbsolutePath();
                    if (newFile.exists() && newFile.isFile() && !isSameFile(newFilePath)) {
                        newScreenshotComing(newFilePath);
                    }
                    break;
            }
        }
    };

    public interface ScreenshotListener {
        /**
         * 截图
         *
         * @param filePath 路径
         */
        void onScreenshot(String filePath);
    }

    private ScreenshotObserver() {
        //no instance
    }

    /**
     * Replaces any earlier listener.
     */
    public static void startWatching(@NonNull ScreenshotListener listener) {
        sListener = listener;
        FILE_OBSERVER.startWatching();
        GeneralInfoHelper.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, CONTENT_OBSERVER);
    }

    public static void stopWatching() {
        FILE_OBSERVER.stopWatching();
        GeneralInfoHelper.getContext().getContentResolver().unregisterContentObserver(CONTENT_OBSERVER);
        sListener = null;
    }
}
