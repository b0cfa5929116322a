package com.ralriren.investment.android.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class IOUtil {

    private IOUtil() {
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Creates the directory and its parents when missing. A file in the way is left alone.
     */
    public static void makeDirIfNotExist(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Lowercase 32-digit hex MD5 of the file's content, or null when it can't be read.
     */
    public static String getMd5ByFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md5 = Md5Util.newDigest();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return Md5Util.toHex(md5.digest());
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }
}
