/*
 * One method per outcome of a request sent through BaseFragment.
 */
package base;

public interface PermissionCallback {
    void onDenied();

    void onGranted();

    void onPermanentlyDenied();
}
