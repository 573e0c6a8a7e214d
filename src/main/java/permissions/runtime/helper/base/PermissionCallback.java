/*
 * Taken by askPermissions; onNeverAskAgain receives the forever-denied outcome.
 */
package permissions.runtime.helper.base;

public interface PermissionCallback {
    void onGranted();

    void onDenied();

    void onNeverAskAgain();
}
