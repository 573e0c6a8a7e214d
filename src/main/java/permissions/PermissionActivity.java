/*
 * Routes every permission request through ask, which runs the granted callback at once or stores
 * three pending callbacks and requests under code 7. The result handler picks one of them from the
 * answer and clears all three, so one request is outstanding at a time; asking again before an
 * answer replaces the earlier callbacks.
 */
package permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * The one base activity that asks for runtime permissions, for each callback shape its
 * subclasses use.
 */
public class PermissionActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 7;
    /**
     * Set together by ask and cleared together before one runs; pendingGranted null means nothing
     * is awaited.
     */
    private Runnable pendingGranted, pendingDenied, pendingForeverDenied;

    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        // When a rationale is wanted for any missing permission, the callback shows it and no
        // request is made.
        if (!isGranted(permissions)) {
            for (String permission : permissions) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    callback.onShowRationale();
                    return;
                }
            }
        }
        // This callback shape has no forever-denied case, so both refusals go to onDenied.
        ask(permissions, callback::onGranted, callback::onDenied, callback::onDenied);
    }

    public void askPermissions(String[] permissions, lib.permission.runtime.helper.PermissionCallback callback) {
        ask(permissions, callback::permissionGranted, callback::permissionDenied, callback::permissionForeverDenied);
    }

    public void askPermissions(String[] permissions, permissions.runtime.helper.base.PermissionCallback callback) {
        ask(permissions, callback::onGranted, callback::onDenied, callback::onNeverAskAgain);
    }

    /** Runs granted at once when all are held, else asks and runs one of the three on the answer. */
    public void ask(String[] permissions, Runnable granted, Runnable denied, Runnable foreverDenied) {
        if (isGranted(permissions)) {
            granted.run();
            return;
        }
        pendingGranted = granted;
        pendingDenied = denied;
        pendingForeverDenied = foreverDenied;
        requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes pass through untouched, and answers with nothing pending are
        // dropped.
        if (requestCode != REQUEST_PERMISSIONS || pendingGranted == null) {
            return;
        }
        Runnable answer = pendingGranted;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // The first refused permission decides: if a rationale may still be shown it is a
                // plain denial, otherwise a forever denial.
                answer = shouldShowRequestPermissionRationale(permissions[i]) ? pendingDenied : pendingForeverDenied;
                break;
            }
        }
        // Cleared before running so the callback can start a new ask without its callbacks being
        // wiped.
        pendingGranted = pendingDenied = pendingForeverDenied = null;
        answer.run();
    }

    public void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public void openSettings(Activity activity) {
        openAppSettings(activity);
    }
}
