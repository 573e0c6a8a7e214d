/*
 * Handles the result of the image-read permission request from StartMakeupFragment. On grant, it
 * opens the system picker over external images through the fragment's pickImageLauncher, whose
 * callback sends the chosen URI on to cropping. A plain denial shows a toast, and a permanent
 * denial shows the fragment's settings dialog.
 */
package app.creation;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pellalix.makeover.facemaker.makeupcamera.R;

import base.PermissionCallback;

class GalleryPermissionListener implements PermissionCallback {


    final StartMakeupFragment fragment;

    GalleryPermissionListener(StartMakeupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDenied() {
        Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGranted() {
        Intent pickPhoto=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.pickImageLauncher.launch(pickPhoto);
    }

    @Override
    public void onPermanentlyDenied() {
        StartMakeupFragment.showPermissionDialogFor(this.fragment);
    }
}
