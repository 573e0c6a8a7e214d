/*
 * Callback shape taken by one PermissionActivity.askPermissions overload.
 */
package lib.permission.runtime.helper;

public interface PermissionCallback {
    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
