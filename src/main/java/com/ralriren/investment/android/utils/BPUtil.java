package com.ralriren.investment.android.utils;

/**
 * Size settings of the image verification code: picture width and height and the font size,
 * all in pixels.
 */
public class BPUtil {
    private int mWidth;
    private int mHeight;
    private int mFontSize;

    public BPUtil() {
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }
}
