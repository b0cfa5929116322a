package com.ralriren.investment.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralriren.investment.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loading through one shared Picasso, and bitmap file and sampling helpers.
 */
public final class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    private static Picasso sPicasso;

    private BitmapUtil() {
    }

    /**
     * Builds the shared Picasso and makes it the singleton, so Picasso.with() returns it too.
     */
    public static synchronized void initPicasso(Context context) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context.getApplicationContext()).build();
            try {
                Picasso.setSingletonInstance(sPicasso);
            } catch (IllegalStateException e) {
                // A singleton already exists (Picasso.with ran first): use that one.
                sPicasso = Picasso.with(context);
            }
        }
    }

    public static Picasso getDefaultPicasso() {
        if (sPicasso == null) {
            initPicasso(GeneralInfoHelper.getContext());
        }
        return sPicasso;
    }

    /**
     * Loads url into imageView; an empty url clears it.
     */
    public static void into(String url, ImageView imageView) {
        getDefaultPicasso().load(TextUtils.isEmpty(url) ? null : url).into(imageView);
    }

    /**
     * Loads url and hands the bitmap to target instead of setting it on imageView; a request
     * pending for the same view is replaced. Picasso keeps only weak references to targets, so
     * imageView holds its target for as long as it lives, and an anonymous target is not
     * collected before the image arrives.
     */
    public static void into(String url, ImageView imageView, Target target) {
        Picasso picasso = getDefaultPicasso();
        Target old = (Target) imageView.getTag(R.id.image_target);
        imageView.setTag(R.id.image_target, target);
        if (old != null && old != target) {
            picasso.cancelRequest(old);
        }
        picasso.load(TextUtils.isEmpty(url) ? null : url).into(target);
    }

    /**
     * Writes the bitmap as JPEG (quality 100) to path, creating the parent directory. Returns
     * false when the bitmap is null or recycled, or the write fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            IOUtil.makeDirIfNotExist(parent.getAbsolutePath());
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            Logger.e(TAG, "saveBitmap failed: " + path + " " + e);
            return false;
        } finally {
            IOUtil.close(out);
        }
    }

    /**
     * Decodes a resource scaled down by a power of two so it is still at least reqWidth x
     * reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
