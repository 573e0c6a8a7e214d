/*
 * Adds a full-screen window switch and a progress-dialog factory to the permission-asking
 * activity.
 */
package base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import permissions.PermissionActivity;

public class BaseActivity extends PermissionActivity {

    /** Full screen, as the editors are shown. */
    public void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns the dialog unshown, with its message read from a string resource; showing and
     * dismissing it is up to the caller.
     */
    public static Dialog createLoadingDialog(Context context, int messageRes, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
