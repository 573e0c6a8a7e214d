// Small replacement for the edmodo image cropper (not served by any registry): the same crop screen as the uCrop replacement, with its request and result codes.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    public enum Guidelines { OFF, ON }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
