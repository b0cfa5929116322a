package com.ralriren.investment.android.component.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes (zxing) for the share image of a screenshot.
 */
public final class QrCodeUtil {

    private static final String TAG = QrCodeUtil.class.getSimpleName();

    /**
     * The logo covers at most this part of the code's side; level H error correction keeps the
     * covered middle readable.
     */
    private static final int LOGO_PART = 5;

    private QrCodeUtil() {
    }

    /**
     * @param content text to encode
     * @param size    side of the square bitmap in pixels
     * @param logo    drawn in the middle when not null; not kept, so the caller may recycle it
     * @return the code, or null when the content cannot be encoded
     */
    public static Bitmap createCode(String content, int size, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.w(TAG, "createCode: " + content, e);
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            int max = Math.min(width, height) / LOGO_PART;
            float scale = Math.min(1f, Math.min((float) max / logo.getWidth(),
                    (float) max / logo.getHeight()));
            int logoWidth = Math.round(logo.getWidth() * scale);
            int logoHeight = Math.round(logo.getHeight() * scale);
            int left = (width - logoWidth) / 2;
            int top = (height - logoHeight) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight),
                    null);
        }
        return bitmap;
    }
}
