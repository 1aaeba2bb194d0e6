/*
 * Checks the storage permissions needed on the running Android version, asks only for the missing
 * ones, and keeps the caller's callback in a static map under its request code until the activity
 * forwards the answer. When nothing is missing the callback runs at once, before requestPermission
 * returns.
 */
package common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for storage access (reading pictures; writing too at API 28 and below; nothing from API 33,
 * where the gallery needs no permission) and reports the
 * answer to a callback. The activity's permission result must be passed to
 * onRequestPermissionsResult (BaseActivity does this).
 */
public class PermissionHelper {

    /** Told whether the permissions asked with requestCode were granted. */
    public interface PermissionCallback {
        void onPermissionResult(int requestCode, boolean granted);
    }

    /**
     * Waiting callbacks by request code; a second request with the same code before the answer
     * replaces the first callback.
     */
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();

    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // From API 33 the list is always empty, so the callback always gets true straight away.
        if (missing.isEmpty()) {
            callback.onPermissionResult(requestCode, true);
        } else {
            pending.put(requestCode, callback);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        // Removed before the call, so each callback runs at most once; results for codes with no
        // waiting callback are ignored.
        pending.remove(requestCode);
        // An empty result, as when the request is interrupted, counts as refused; otherwise every
        // listed permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onPermissionResult(requestCode, granted);
    }

    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[0];
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
