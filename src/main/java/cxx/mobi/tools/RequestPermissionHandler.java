/*
 * Checks runtime permissions for an activity, asks the system only for those not yet granted, and
 * reports the outcome through a listener. requestPermission stores the request code and listener;
 * the host activity must forward its permission-result callback to onRequestPermissionsResult,
 * which ignores other codes. A new request replaces the stored code and listener.
 */
package cxx.mobi.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限请求
 */
public class RequestPermissionHandler {
    private int requestCode;
    private RequestPermissionListener listener;

    public void requestPermission(Activity activity, String[] permissions, int requestCode, RequestPermissionListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When every permission is already granted, success fires at once and no system dialog is
        // shown.
        if (needed.isEmpty()) {
            listener.onSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || listener == null) {
            return;
        }
        // Starts false for an empty result, such as a cancelled request, so that counts as
        // failure; otherwise every entry must be granted, e.g. {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onSuccess();
        } else {
            listener.onFailed();
        }
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
