package com.ralriren.investment.android.component.lock;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Stores the unlock pattern as a SHA-1 hash in files/gesture.key and checks drawings against it.
 * An empty or missing file means no pattern is set.
 */
public class LockPatternUtils {

    private static final String TAG = LockPatternUtils.class.getSimpleName();

    public static final String GESTURE_FILE_NAME = "gesture.key";

    public LockPatternUtils(Context context) {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
        File file = getPatternFile(context);
        try {
            if (!file.exists() && !file.createNewFile()) {
                Log.w(TAG, "cannot create " + file);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot create " + file, e);
        }
    }

    public static File getPatternFile(Context context) {
        return new File(context.getFilesDir(), GESTURE_FILE_NAME);
    }

    private static File getPatternFile() {
        return getPatternFile(GeneralInfoHelper.getContext());
    }

    /**
     * @param pattern cells as LockPatternView.Cell or Pair&lt;row, column&gt;
     * @return true when the pattern matches the stored one, or when no pattern is stored (so an
     * empty list asks whether a pattern is set: false means one is)
     */
    public static boolean checkPattern(List<?> pattern) {
        byte[] stored;
        FileInputStream in = null;
        try {
            File file = getPatternFile();
            in = new FileInputStream(file);
            stored = new byte[(int) file.length()];
            int got = 0;
            while (got < stored.length) {
                int n = in.read(stored, got, stored.length - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
            if (got <= 0) {
                return true;
            }
        } catch (FileNotFoundException e) {
            return true;
        } catch (IOException e) {
            Log.w(TAG, "checkPattern", e);
            return true;
        } finally {
            IOUtil.close(in);
        }
        return MessageDigest.isEqual(stored, patternToHash(pattern));
    }

    /**
     * Replaces the stored pattern; an empty or null pattern clears it.
     *
     * @return false when the pattern file cannot be written
     */
    public boolean saveLockPattern(List<LockPatternView.Cell> pattern) {
        byte[] hash = pattern == null || pattern.isEmpty() ? new byte[0] : patternToHash(pattern);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getPatternFile());
            out.write(hash);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "saveLockPattern", e);
            return false;
        } finally {
            IOUtil.close(out);
        }
    }

    /**
     * SHA-1 over one byte per cell, row * 3 + column, in drawing order.
     */
    private static byte[] patternToHash(List<?> pattern) {
        byte[] bytes = new byte[pattern == null ? 0 : pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            Object cell = pattern.get(i);
            if (cell instanceof LockPatternView.Cell) {
                LockPatternView.Cell c = (LockPatternView.Cell) cell;
                bytes[i] = (byte) (c.getRow() * 3 + c.getColumn());
            } else {
                Pair<?, ?> pair = (Pair<?, ?>) cell;
                bytes[i] = (byte) ((Integer) pair.first * 3 + (Integer) pair.second);
            }
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
