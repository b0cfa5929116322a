/*
 * Thin wrapper over android.util.Log whose methods all share one gate: each call is passed to the
 * Log method with the same name and arguments only while InjectTool.sDebuggable is true, and is
 * silently dropped otherwise. Patch code can therefore log freely without producing output in
 * non-debuggable runs. The flag is read on every call, so a change takes effect from the next log
 * line.
 */
package com.ralriren.investment.android.patch;

import android.util.Log;

public final class PatchLog {

    /**
     * Private constructor, because the class only offers static methods.
     */
    private PatchLog() {
    }

    public static void v(String tag, String msg) {
        if (InjectTool.sDebuggable) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (InjectTool.sDebuggable) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (InjectTool.sDebuggable) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (InjectTool.sDebuggable) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (InjectTool.sDebuggable) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (InjectTool.sDebuggable) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (InjectTool.sDebuggable) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (InjectTool.sDebuggable) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Logs only the throwable under the tag, with no message, matching Log.w(String, Throwable).
     */
    public static void w(String tag, Throwable tr) {
        if (InjectTool.sDebuggable) {
            Log.w(tag, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (InjectTool.sDebuggable) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (InjectTool.sDebuggable) {
            Log.e(tag, msg, tr);
        }
    }

}
