/*
 * Routes permission requests to the host's ask, mapping the three callbacks one to one; the
 * fragment must be attached to a PermissionActivity, or requireActivity or the cast throws.
 */
package base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import permissions.PermissionActivity;

/** Asks for permissions through the PermissionActivity that hosts the fragment. */
public class BaseFragment extends Fragment {

    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        ((PermissionActivity) requireActivity()).ask(permissions,
                callback::onGranted, callback::onDenied, callback::onPermanentlyDenied);
    }

    public void openPermissionSettings(Activity activity) {
        ((PermissionActivity) requireActivity()).openAppSettings(activity);
    }
}
