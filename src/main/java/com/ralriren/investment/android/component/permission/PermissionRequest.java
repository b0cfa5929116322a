/*
 * Contract for requesting one permission from an activity, with request codes a caller can match
 * against the code passed in.
 */
package com.ralriren.investment.android.component.permission;

import android.app.Activity;

public interface PermissionRequest {
    public static final int PERMISSIONS_REQUEST_CODE_CALL_PHONE = 1;
    public static final int PERMISSIONS_REQUEST_CODE_CAMERA = 2;
    public static final int PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 3;

    void permissionRequest(Activity activity, int requestCode, String permission);

}
