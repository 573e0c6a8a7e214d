/*
 * Handles the result of the camera permission request made by StartMakeupFragment. On grant, it
 * first checks that some app can handle an image-capture intent. It then has the fragment create a
 * temp file, which also stores that file's URI in the fragment's tempImageUri. The file is wrapped
 * in a FileProvider content URI, passed as the capture output, and the camera is started for a
 * result. A plain denial shows a toast, and a permanent denial asks the fragment to show its
 * settings dialog.
 */
package app.creation;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.safedk.android.utils.Logger;

import base.PermissionCallback;

import java.io.File;
import java.io.IOException;

class CameraPermissionListener implements PermissionCallback {


    /**
     * Owning fragment, used by every callback for context, resources, temp file creation and
     * starting the camera.
     */
    final StartMakeupFragment fragment;

    CameraPermissionListener(StartMakeupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDenied() {
        Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGranted() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app resolves the capture intent, the method returns without any message to the
        // user.
        if (takePictureIntent.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = StartMakeupFragment.createTempFileFor(fragment);
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(fragment.getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
            }
            // If the temp file could not be created, the capture is skipped after that message.
            if (photoFile != null) {
                // The camera app writes into this content URI. Later, the fragment crops the same
                // file through tempImageUri, which is its plain file URI.
                Uri photoURI = FileProvider.getUriForFile(fragment.requireActivity(),
                        "com.pellalix.makeover.facemaker.makeupcamera.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1 is the value that StartMakeupFragment.onActivityResult treats as a
                // camera capture.
                startActivityForResultLogged(fragment,takePictureIntent, 1);
            }
        }
    }

    @Override
    public void onPermanentlyDenied() {
        StartMakeupFragment.showPermissionDialogFor(this.fragment);
    }

    // Logs the call and skips a null intent before starting the activity.
    public static void startActivityForResultLogged(Fragment fragment, Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent,requestCode);
    }
}
