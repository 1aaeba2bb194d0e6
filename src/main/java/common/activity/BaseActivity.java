/*
 * Passes every permission result, after the framework's own handling, to PermissionHelper, so a
 * callback given to PermissionHelper.requestPermission only runs when the requesting activity
 * extends this class.
 */
package common.activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.permission.PermissionHelper;

/**
 * Base of the app's screens: hands permission results to PermissionHelper.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
