/*
 * Captures screenshots and composes bitmaps from them. takeScreenshot copies a decor view's
 * drawing cache into a screen-wide bitmap. takeWebViewScreenshot stacks the drawing caches of a
 * root's visible children from top to bottom. makeBitmap appends a generated footer below an image
 * decoded from a file; the footer holds a QR code for the share link and two lines of text. Source
 * bitmaps are recycled once they have been drawn into the new result.
 */
package com.ralriren.investment.android.component.screenshot;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotHelper {
    private static final String TAG = ScreenshotHelper.class.getSimpleName();

    /**
     * Returns null when the screen width or the visible height is 0, and reports those sizes as an
     * error first. The decor height is compared with the screen height, less the smart bar on
     * Flyme, to tell whether the cache includes the status bar. If it does, the cache is drawn
     * shifted up by the visible frame's top, which cuts the status bar off.
     */
    @Nullable
    public static Bitmap takeScreenshot(@NonNull View decorView) {
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();
        boolean containsStatusBar = false;

        if (AppHelper.isFlyme()) {
            int smartBarHeight = UiHelper.getSmartBarHeight(GeneralInfoHelper.getContext());
            if (decorView.getHeight() == GeneralInfoHelper.getScreenHeight() - smartBarHeight) {
                containsStatusBar = true;
            }
        } else {
            if (decorView.getHeight() == GeneralInfoHelper.getScreenHeight()) {
                containsStatusBar = true;
            }
        }

        int width = GeneralInfoHelper.getScreenWidth();
        Rect display = new Rect();
        decorView.getWindowVisibleDisplayFrame(display);
        int top = 0;
        if (containsStatusBar) {
            top = -display.top;
        }
        // Takes the smaller of the visible frame and the decor height; e.g. a frame of 1776 and a
        // decor of 1920 give 1776.
        int height = Math.min(display.height(), decorView.getHeight());
        Bitmap result;
        if (width == 0 || height == 0) {
            MobclickAgent.reportError(GeneralInfoHelper.getContext(),
                    "width: " + width + " display: " + display + "decorHeight: " + decorView.getHeight());
            result = null;
        } else {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Centers the cache horizontally; e.g. a width of 1080 and a cache 1000 pixels wide
            // give left 40.
            int left = (width - bitmap.getWidth()) / 2;
            canvas.drawBitmap(bitmap, left, top, null);
            bitmap.recycle();
            decorView.destroyDrawingCache();
            decorView.setDrawingCacheEnabled(false);
        }
        return result;
    }

    /**
     * Swaps a container child for its web view and stacks the drawing cache of each non-gone view
     * into a screen-wide bitmap whose height is their sum. E.g. caches of 168 and 1600 pixels give
     * 1768, with the second drawn at 168. Returns null when no cache was obtained or the total
     * height is 0.
     */
    public static Bitmap takeWebViewScreenshot(@NonNull ViewGroup root) {
        List<Bitmap> bitmapList = new ArrayList<>(2);
        int width = GeneralInfoHelper.getScreenWidth();
        int height = 0;
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = root.getChildAt(i);
            if (view.getId() == R.id.container) {
                view = view.findViewById(R.id.web_view);
            }
            if (view.getVisibility() != View.GONE) {
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Bitmap bitmap = view.getDrawingCache();
                if (bitmap != null) {
                    height += bitmap.getHeight();
                    bitmapList.add(bitmap);
                }
            }
        }
        Bitmap result;
        if (bitmapList.isEmpty() || height == 0) {
            result = null;
        } else {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            int top = 0;
            for (Bitmap bitmap : bitmapList) {
                canvas.drawBitmap(bitmap, 0, top, null);
                top += bitmap.getHeight();
                bitmap.recycle();
            }
            // Repeats the same child-to-web-view lookup, so caches are released on the same views
            // that were captured above.
            for (int i = 0; i < childCount; i++) {
                View view = root.getChildAt(i);
                if (view.getId() == R.id.container) {
                    view = view.findViewById(R.id.web_view);
                }
                if (view.getVisibility() != View.GONE) {
                    view.destroyDrawingCache();
                    view.setDrawingCacheEnabled(false);
                }
            }
        }
        return result;
    }

    /**
     * Decodes the file and, if a footer was built, returns a new bitmap as wide as the decoded one
     * and as tall as it plus the footer, with the footer drawn directly below. Otherwise it
     * returns the decoded bitmap itself, or null if decoding fails. E.g. a 1080x1920 screenshot
     * with a 222-pixel footer yields 1080x2142.
     */
    static Bitmap makeBitmap(String filepath) {
        Bitmap qrBitmap = makeBottomBitmap();
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        if (bitmap != null) {
            if (qrBitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // A conversion with COMPLEX_UNIT_PX returns its value unchanged, so qrHeight is
                // simply the footer's pixel height.
                int qrHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        qrBitmap.getHeight(),
                        GeneralInfoHelper.getContext().getResources().getDisplayMetrics());
                Bitmap result = Bitmap.createBitmap(width,
                        height + qrHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle();
                canvas.drawBitmap(qrBitmap, 0, height, null);
                qrBitmap.recycle();
                return result;
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Draws a 74 dp band in the footer color. It holds a 60 dp QR code of the share link with a 16
     * dp logo, centered vertically 17 dp from the left edge, and two text lines starting 10 dp
     * right of the code: one at 14 sp on a 29 dp baseline and one at 11 sp on a 50 dp baseline.
     * E.g. at density 3 the band is 222 px and the code 180 px, drawn at y (222-180)/2 = 21.
     */
    private static Bitmap makeBottomBitmap() {
        Resources resources = GeneralInfoHelper.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, displayMetrics);
        Bitmap result = Bitmap.createBitmap(GeneralInfoHelper.getScreenWidth(),
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(resources.getColor(R.color.screenshot_qr_bg));

        int bitmapSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
        int drawableSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, displayMetrics);
        Bitmap drawable = BitmapUtil.decodeSampledBitmapFromResource(resources, R.drawable.logo_red, drawableSize, drawableSize);
        Bitmap qrBitmap = QrCodeUtil.createCode(BusinessHelper.makeShareLink(), bitmapSize, drawable);
        drawable.recycle();
        canvas.drawBitmap(qrBitmap, margin, (height - bitmapSize) / 2, null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setColor(resources.getColor(R.color.first_text));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
        String text1 = "长按下载星河优选APP";
        float x = qrBitmap.getWidth() + margin + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        float y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, displayMetrics);
        float textWidth = paint.measureText(text1);
        // With center alignment, adding half the measured width makes the text start at x.
        canvas.drawText(text1, textWidth / 2 + x, y, paint);

        paint.setColor(resources.getColor(R.color.third_text));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, displayMetrics));
        String text2 = "截屏版本Android_V" + GeneralInfoHelper.getVersionName();
        canvas.drawText(text2, paint.measureText(text2) / 2 + x,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics), paint);
        qrBitmap.recycle();
        return result;
    }
}
