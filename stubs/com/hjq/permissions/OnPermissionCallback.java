// Stand-in for XXPermissions (com.hjq.permissions, not served here): the answer to a permission request.
package com.hjq.permissions;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all of the permissions are granted; all is true when none was refused. */
    void onGranted(@NonNull List<String> permissions, boolean all);

    /** These permissions were refused; never is true when the system won't ask again. */
    void onDenied(@NonNull List<String> permissions, boolean never);
}
