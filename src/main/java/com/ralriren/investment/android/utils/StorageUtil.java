/*
 * Reports whether external storage is mounted and, optionally, whether it has more than a given
 * number of free bytes.
 */
package com.ralriren.investment.android.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * 检测外部存储卡是否可用
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 检测外部存储卡是否可用并且剩余充足空间
     * @param neededSize 需要的空间
     */
    public static boolean isExternalStorageAvailable(long neededSize) {
        boolean isExternalStorageAvailable = false;
        if (isExternalStorageAvailable()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(sdcardDir.getPath());
            long availableSize;
            // Before API 18, free space is block size times free blocks. The long cast comes
            // first, so 4096-byte blocks × 1,000,000 blocks gives 4,096,000,000 rather than
            // overflowing int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSize = statFs.getAvailableBytes();
            } else {
                availableSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }
            // The comparison is strict, so exactly neededSize free bytes returns false.
            if (availableSize > neededSize) {
                isExternalStorageAvailable = true;
            }
        }
        return isExternalStorageAvailable;
    }
}
