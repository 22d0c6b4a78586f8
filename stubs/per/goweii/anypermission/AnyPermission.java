// Stand-in for AnyPermission (per.goweii.anypermission, not served here): the overlay permission, asked through the XXPermissions stand-in.
package per.goweii.anypermission;

import android.content.Context;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public final class AnyPermission {

    private final Context context;

    private AnyPermission(Context context) {
        this.context = context;
    }

    public static AnyPermission with(Context context) {
        return new AnyPermission(context);
    }

    public OverlayRequester overlay() {
        return new OverlayRequester(context);
    }

    /** Drawing over other apps: held already answers at once, otherwise the settings screen is opened from the activity. */
    public static final class OverlayRequester {
        private final Context context;

        OverlayRequester(Context context) {
            this.context = context;
        }

        public void request(final RequestListener listener) {
            XXPermissions.with(context).permission(Permission.SYSTEM_ALERT_WINDOW).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    listener.onFailed();
                }
            });
        }
    }
}
