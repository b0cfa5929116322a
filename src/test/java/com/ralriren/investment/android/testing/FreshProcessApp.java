package com.ralriren.investment.android.testing;

import com.ralriren.investment.android.SydApp;

import java.lang.reflect.Field;

/**
 * SydApp as a new process starts it. Robolectric creates the Application anew for each test but
 * keeps the classes, and so the statics that a phone's new process would start without: they are
 * set back to their starting values before SydApp.onCreate runs.
 */
public class FreshProcessApp extends SydApp {
    private static final Object[][] PROCESS_STATE = {
            {"com.ralriren.investment.android.entity.user.User", "sInstance", null},
            {"com.ralriren.investment.android.utils.UpdateHelper", "sUpdateHelper", null},
            {"com.ralriren.investment.android.ui.BaseAppCompatActivity", "sAlertDialog", null},
            {"com.ralriren.investment.android.ui.common.DownloadDialogActivity", "sIsShowing", false},
            {"com.ralriren.investment.android.component.lock.LifecycleUtil", "sInstance", null},
            {"com.ralriren.investment.android.component.lock.LifecycleUtil", "sAppIsInBackground", true},
            {"com.ralriren.investment.android.component.popup.PopupManager", "sManager", null},
            {"com.ralriren.investment.android.component.permission.PermissionProcessor", "sInstance", null},
            {"com.ralriren.investment.android.widget.MonthView", "sSelectedDay", null},
            {"com.ralriren.investment.android.service.DownloadService", "sDownloadId", -1L},
            {"com.ralriren.investment.android.utils.BusinessHelper", "sBindTimes", 0},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance", null},
    };

    @Override
    public void onCreate() {
        // The previous test's request queue would keep its dispatcher threads running.
        if (sRequestQueue != null) {
            sRequestQueue.stop();
        }
        for (Object[] state : PROCESS_STATE) {
            try {
                Field field = Class.forName((String) state[0]).getDeclaredField((String) state[1]);
                field.setAccessible(true);
                field.set(null, state[2]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no process state " + state[0] + "." + state[1], e);
            }
        }
        super.onCreate();
    }
}
