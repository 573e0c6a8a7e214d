// Small replacement for the edmodo image cropper (not served by any registry): the same crop screen as the uCrop replacement, with its request and result codes.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Unlike the edmodo result, which also carries the error, this one holds only the output uri,
     * which is null after a failed crop.
     */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        return data == null ? null : new CropImageView.CropResult(UCrop.getOutput(data));
    }

    public static class ActivityBuilder {
        private final Uri source;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            Uri output = Uri.fromFile(new File(activity.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(UCrop.EXTRA_INPUT_URI, source)
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra("com.yalantis.ucrop.ErrorResultCode", CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
