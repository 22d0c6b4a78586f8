// Stand-in for XXPermissions (com.hjq.permissions, not served here): the permission names the app asks for.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

    /** Drawing over other apps: granted in the system settings, not by a dialog. */
    public static final String SYSTEM_ALERT_WINDOW = Manifest.permission.SYSTEM_ALERT_WINDOW;

    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Permission() {
    }
}
