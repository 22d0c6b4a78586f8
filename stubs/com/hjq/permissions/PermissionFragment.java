// Stand-in for XXPermissions (com.hjq.permissions, not served here): the headless fragment that asks and hears the answer.
package com.hjq.permissions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the missing runtime permissions with the system dialog, then opens the overlay settings if
 * that one is missing too, and reports to the callback once the user is back.
 */
public final class PermissionFragment extends Fragment {

    private static final String KEY_PERMISSIONS = "permissions";
    private static final int REQUEST_RUNTIME = 1024;
    private static final int REQUEST_SPECIAL = 1025;

    private OnPermissionCallback callback;
    private boolean started;

    static void request(FragmentActivity activity, ArrayList<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PERMISSIONS, permissions);
        fragment.setArguments(args);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started) {
            return;
        }
        started = true;
        // Rebuilt after the process died: the callback is gone, so nobody waits for an answer.
        if (callback == null) {
            detach();
            return;
        }
        List<String> runtime = new ArrayList<>();
        for (String permission : XXPermissions.denied(requireContext(), permissions())) {
            if (!XXPermissions.isSpecial(permission)) {
                runtime.add(permission);
            }
        }
        if (!runtime.isEmpty()) {
            requestPermissions(runtime.toArray(new String[0]), REQUEST_RUNTIME);
        } else {
            requestSpecialOrFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_RUNTIME) {
            requestSpecialOrFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_SPECIAL) {
            finish();
        }
    }

    private void requestSpecialOrFinish() {
        for (String permission : XXPermissions.denied(requireContext(), permissions())) {
            if (XXPermissions.isSpecial(permission)) {
                // Any denied permission that XXPermissions.isSpecial reports sends the user to the
                // overlay-permission settings screen here. The real XXPermissions opens a settings
                // page that matches each special permission.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName())), REQUEST_SPECIAL);
                return;
            }
        }
        finish();
    }

    private void finish() {
        List<String> all = permissions();
        List<String> denied = XXPermissions.denied(requireContext(), all);
        List<String> granted = new ArrayList<>(all);
        granted.removeAll(denied);
        // Refused in the dialog with "don't ask again" (or blocked by policy): no rationale is offered any more.
        boolean never = false;
        for (String permission : denied) {
            if (!XXPermissions.isSpecial(permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                never = true;
                break;
            }
        }
        OnPermissionCallback answer = callback;
        callback = null;
        detach();
        if (!granted.isEmpty()) {
            answer.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            answer.onDenied(denied, never);
        }
    }

    private List<String> permissions() {
        Bundle args = getArguments();
        ArrayList<String> list = args != null ? args.getStringArrayList(KEY_PERMISSIONS) : null;
        return list != null ? list : new ArrayList<>();
    }

    private void detach() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
