package com.ralriren.investment.android;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared date formats for times shown on screen. Entities format in their setters, which run on
 * Volley's parsing threads too, so formatting is synchronized on each format.
 */
public final class Constants {
    public static final SimpleDateFormat SDF_YYYY_MM_DD = new SyncDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SDF_YYYY_MM_DD_HH_MM = new SyncDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat SDF_YYYY_MM_DD_HH_MM_SS = new SyncDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat SDF_YYYY_MM_DD_SLASH = new SyncDateFormat("yyyy/MM/dd");

    private Constants() {
    }

    private static final class SyncDateFormat extends SimpleDateFormat {
        SyncDateFormat(String pattern) {
            super(pattern, Locale.getDefault());
        }

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    }
}
