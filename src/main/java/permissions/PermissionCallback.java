/*
 * Taken by checkPermissions, which calls onShowRationale instead of asking.
 */
package permissions;

public interface PermissionCallback {
    void onShowRationale();

    void onDenied();

    void onGranted();
}
