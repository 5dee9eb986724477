package com.hjq.permissions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions: checks and requests handed on to PermissionX. SYSTEM_ALERT_WINDOW
 * is special: it is granted when the app may draw overlays, and requesting it opens the system's
 * overlay settings for this app; the answer comes when the user returns from there.
 */
public final class XXPermissions {
    private static int sRequestCount;

    private final FragmentActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        if (Permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            // Before Android 6 the overlay permission is granted at install.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        return PermissionX.isGranted(context, permission);
    }

    public XXPermissions permission(String permission) {
        if (!mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
        return this;
    }

    /**
     * The runtime permissions are asked first, then the overlay one if it is among them. The
     * callback hears onGranted when any was granted and onDenied when any was denied.
     */
    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> runtime = new ArrayList<>(mPermissions);
        boolean overlay = runtime.remove(Permission.SYSTEM_ALERT_WINDOW);
        Runnable next = () -> {
            if (overlay) {
                requestOverlay(granted, denied, () -> answer(callback, granted, denied));
            } else {
                answer(callback, granted, denied);
            }
        };
        if (runtime.isEmpty()) {
            next.run();
        } else {
            PermissionX.init(mActivity).permissions(runtime).request((allGranted, grantedList, deniedList) -> {
                granted.addAll(grantedList);
                denied.addAll(deniedList);
                next.run();
            });
        }
    }

    /**
     * Already granted: answers at once. Otherwise opens the overlay settings and checks again
     * when the user comes back.
     */
    @SuppressWarnings("unchecked")
    private void requestOverlay(List<String> granted, List<String> denied, Runnable done) {
        if (isGranted(mActivity, Permission.SYSTEM_ALERT_WINDOW)) {
            granted.add(Permission.SYSTEM_ALERT_WINDOW);
            done.run();
            return;
        }
        String key = "XXPermissions.overlay." + (sRequestCount++);
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = mActivity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (isGranted(mActivity, Permission.SYSTEM_ALERT_WINDOW)) {
                        granted.add(Permission.SYSTEM_ALERT_WINDOW);
                    } else {
                        denied.add(Permission.SYSTEM_ALERT_WINDOW);
                    }
                    done.run();
                });
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + mActivity.getPackageName()));
        try {
            launcher[0].launch(intent);
        } catch (ActivityNotFoundException e) {
            // No settings screen to send the user to, so the permission stays denied.
            launcher[0].unregister();
            denied.add(Permission.SYSTEM_ALERT_WINDOW);
            done.run();
        }
    }

    /**
     * never is true when a denied runtime permission will not be prompted for again.
     */
    private void answer(OnPermissionCallback callback, List<String> granted, List<String> denied) {
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String permission : denied) {
                if (!Permission.SYSTEM_ALERT_WINDOW.equals(permission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                    never = true;
                }
            }
            callback.onDenied(denied, never);
        }
    }
}
