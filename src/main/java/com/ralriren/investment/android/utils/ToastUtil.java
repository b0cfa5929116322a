/*
 * Static helpers that show a toast, long or short, from either a string resource id or literal
 * text. Each one first returns silently when the context is null.
 */
package com.ralriren.investment.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showLongToast(Context context, int resId) {
        // makeText needs a context, so a null one gives no toast instead of an exception.
        if (null == context) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String text) {
        if (null == context) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, int resId) {
        if (null == context) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        if (null == context) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
