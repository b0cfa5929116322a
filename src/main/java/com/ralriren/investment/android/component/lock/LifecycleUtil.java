/*
 * Tracks whether the app is in the foreground by watching the lifecycle of every activity, and
 * asks AppHelper to check for and start the lock screen when the app comes back from the
 * background. A pause posts a check to run after a short delay, and a resume of a counted activity
 * cancels it. So moving from one activity to another never looks like leaving the app, while a
 * pause that no counted resume follows marks the app as backgrounded. The activities listed in
 * EXCEPTION_ACTIVITIES are ignored on resume, so they neither count as foreground nor start the
 * lock screen. init must run once before get() returns anything but null.
 */
package com.ralriren.investment.android.component.lock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.hack.Hack;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.component.lock.activity.UnlockPatternActivity;
import com.ralriren.investment.android.component.widget.CalendarCheckActivity;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.FromWebActivity;
import com.ralriren.investment.android.ui.common.DownloadDialogActivity;
import com.ralriren.investment.android.ui.common.DowntimeActivity;
import com.ralriren.investment.android.ui.common.GuideActivity;
import com.ralriren.investment.android.ui.common.LauncherActivity;

/**
 * 回调app所有Activity的生命周期
 */
public class LifecycleUtil implements Application.ActivityLifecycleCallbacks {

    private final static String TAG = LifecycleUtil.class.getSimpleName();

    /**
     * Matched by simple class name in isException, so any activity with one of these simple names
     * is skipped, whatever its package.
     */
    private static final String[] EXCEPTION_ACTIVITIES = {
            LauncherActivity.class.getSimpleName(),
            GuideActivity.class.getSimpleName(),
            UnlockPatternActivity.class.getSimpleName(),
            FromWebActivity.class.getSimpleName(),
            DownloadDialogActivity.class.getSimpleName(),
            CalendarCheckActivity.class.getSimpleName(),
            DowntimeActivity.class.getSimpleName()
    };

    /**
     * Grace period in milliseconds between a pause and the background check. A counted activity
     * that resumes within it keeps the app in the foreground.
     */
    private static final long CHECK_DELAY = 500;

    /**
     * Set only by init. Every lifecycle callback of the app goes to this one object, so foreground
     * and paused describe the whole app, not one activity.
     */
    private static LifecycleUtil sInstance;

    private boolean foreground;

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    /**
     * Starts true and becomes true again whenever the delayed check marks the app as backgrounded.
     * Other classes clear it, for example after a pattern is set or the user is logged out.
     */
    public static boolean sAppIsInBackground = true;
    private Application mApp;
    /**
     * True from any pause until a counted activity resumes. The delayed check reads it to tell a
     * real exit from a switch between activities.
     */
    private boolean paused = true;

    private Handler handler;
    /**
     * The one pending background check, if any. Each pause replaces it and each counted resume
     * cancels it.
     */
    private Runnable check;

    private LifecycleUtil() {
        // A Handler built with no arguments binds to the Looper of the calling thread, so init has
        // to run on a thread that has one, normally the main thread.
        handler = new Handler();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * 注册ActivityLifecycleCallbacks
     *
     * @param app application
     */
    public static void init(Application app) {
        // A second call does nothing, so the callbacks are never registered twice and the first
        // Application passed in is kept.
        if (null == sInstance) {
            sInstance = new LifecycleUtil();
            sInstance.mApp = app;
            app.registerActivityLifecycleCallbacks(sInstance);
        }
    }

    /**
     * 单例模式
     *
     * @return instance
     */
    public static LifecycleUtil get() {
        return sInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        String className = activity.getClass().getSimpleName();
        // Exception activities return here without clearing paused or cancelling the check. If
        // only such an activity is showing, the pending check still marks the app as backgrounded
        // 500 ms later.
        if (!isException(className)) {
            paused = false;
            boolean wasBackground = !foreground;
            foreground = true;

            // Cancels a pending background check from the activity that was just paused, so a
            // plain switch A to B never reaches foreground = false.
            if (check != null)
                handler.removeCallbacks(check);

            // Only a real return from the background starts the lock screen check. A resume while
            // the app is still in the foreground only logs.
            if (wasBackground) {
                Log.i(TAG, className + " went foreground");
                Log.d(TAG, className + " try to start the LockScreen ================================================================================================================================");
                AppHelper.checkAndStartLockScreenActivity(mApp);
            } else {
                Log.i(TAG, className + " still foreground");
            }
        }
    }

    private static boolean isException(String className) {
        boolean isException = false;

        for (String exception : EXCEPTION_ACTIVITIES) {
            if (exception.equals(className)) {
                isException = true;
                break;
            }
        }

        return isException;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Runs for every activity, including exception activities, so pausing any of them can lead
        // to a background transition.
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        final String className = activity.getClass().getSimpleName();

        // Example: A pauses at 0 ms and B resumes at 200 ms, so the check is removed and the app
        // stays in the foreground. If nothing resumes, the check runs at 500 ms, sees foreground
        // and paused both true, and marks the app as backgrounded.
        handler.postDelayed(check = new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    sAppIsInBackground = true;
                    Log.i(TAG, className + " went background");
                } else {
                    Log.i(TAG, className + " still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
