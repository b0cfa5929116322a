package com.ralriren.investment.android.component.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs runtime permission requests for the base activity and fragment, and hands each result to
 * the listener registered for that permission.
 */
public class PermissionProcessor implements PermissionRequest {

    private static PermissionProcessor sInstance;

    /**
     * One listener per permission: the last registration wins.
     */
    private final Map<String, OnPermissionCheckListener> mListeners = new HashMap<>();

    private PermissionProcessor() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public static synchronized PermissionProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionProcessor();
        }
        return sInstance;
    }

    public synchronized void putOnPermissionCheckListener(String permission,
                                                          OnPermissionCheckListener listener) {
        mListeners.put(permission, listener);
    }

    private synchronized OnPermissionCheckListener getListener(String permission) {
        return mListeners.get(permission);
    }

    /**
     * A permission already held is reported granted at once; otherwise the system asks the user
     * and the answer comes back through onRequestPermissionsResult.
     */
    @Override
    public void permissionRequest(Activity activity, int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            OnPermissionCheckListener listener = getListener(permission);
            if (listener != null) {
                listener.onPermissionGranted(activity, permission);
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * A refusal with "don't ask again" (no rationale may be shown any more) gets the listener's
     * hint dialog, which leads to the system settings; a plain refusal is reported denied.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (activity == null || permissions == null || grantResults == null) {
            return;
        }
        int count = Math.min(permissions.length, grantResults.length);
        for (int i = 0; i < count; i++) {
            String permission = permissions[i];
            OnPermissionCheckListener listener = getListener(permission);
            if (listener == null) {
                continue;
            }
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionGranted(activity, permission);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                listener.makeHintDialog(activity, permission);
            } else {
                listener.onPermissionDenied(activity, permission);
            }
        }
    }
}
