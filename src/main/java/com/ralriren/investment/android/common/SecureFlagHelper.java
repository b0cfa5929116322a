package com.ralriren.investment.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Convenience functions for managing the flag {@link WindowManager.LayoutParams#FLAG_SECURE}.
 */
public final class SecureFlagHelper {
    private static final String TAG = SecureFlagHelper.class.getSimpleName();

    private SecureFlagHelper() {
    }

    /**
     * Add {@link WindowManager.LayoutParams#FLAG_SECURE} for the window.
     * @param window  The window to add flag {@link WindowManager.LayoutParams#FLAG_SECURE}
     *                for.
     */
    public static void addSecureFlag(Window window) {
        if (!hasFlagSecure(window)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            Log.d(TAG, "the window already has flag "
                    + "WindowManager.LayoutParams.FLAG_SECURE!");
        }
    }

    /**
     * Add {@link WindowManager.LayoutParams#FLAG_SECURE} for {@code activity}.
     *
     * @param activity The activity to add flag {@link WindowManager.LayoutParams#FLAG_SECURE}
     *                 for.
     */
    public static void addSecureFlag(Activity activity) {
        addSecureFlag(activity.getWindow());
    }

    /**
     * Add {@link WindowManager.LayoutParams#FLAG_SECURE} for the window of {@code dialog}.
     *
     * @param dialog The dialog to add flag {@link WindowManager.LayoutParams#FLAG_SECURE}
     *               for.
     * @return  the dialog.
     */
    public static Dialog addSecureFlag(Dialog dialog) {
        addSecureFlag(dialog.getWindow());
        return dialog;
    }

    /**
     * Remove flag {@link WindowManager.LayoutParams#FLAG_SECURE} from the window.
     * @param window  The window to remove flag {@link WindowManager.LayoutParams#FLAG_SECURE}
     *                from.
     */
    public static void removeSecureFlag(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * Determines whether {@code window} has flag {@link WindowManager.LayoutParams#FLAG_SECURE}.
     *
     * @param window  The window wait to be checked if has flag
     * {@link WindowManager.LayoutParams#FLAG_SECURE}.
     *
     * @return true if {@code window} has flag {@link WindowManager.LayoutParams#FLAG_SECURE},
     * otherwise false.
     */
    public static boolean hasFlagSecure(Window window) {
        int flags = window.getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_SECURE)
                == WindowManager.LayoutParams.FLAG_SECURE;
    }
}
