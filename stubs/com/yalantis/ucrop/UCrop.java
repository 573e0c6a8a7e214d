// Small replacement for uCrop (not served by any registry): a crop screen that writes the picture inside its crop frame to the destination and returns it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.extras);
        return this;
    }

    public void start(Activity activity, Fragment fragment, int requestCode) {
        intent.setClass(activity, UCropActivity.class);
        intent.putExtra(UCropActivity.EXTRA_ERROR_RESULT, RESULT_ERROR);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        final android.os.Bundle extras = new android.os.Bundle();

        public void setToolbarColor(int color) {
            extras.putInt(UCropActivity.EXTRA_TOOLBAR_COLOR, color);
        }

        public void setRootViewBackgroundColor(int color) {
            extras.putInt(UCropActivity.EXTRA_BACKGROUND_COLOR, color);
        }

        public void setToolbarWidgetColor(int color) {
            extras.putInt(UCropActivity.EXTRA_TOOLBAR_WIDGET_COLOR, color);
        }

        /**
         * In this stub the active-controls colour paints the preview's padding around the picture,
         * unlike uCrop, where it tints the selected controls.
         */
        public void setActiveControlsWidgetColor(int color) {
            extras.putInt(UCropActivity.EXTRA_FRAME_COLOR, color);
        }

        public void setToolbarTitle(String title) {
            extras.putString(UCropActivity.EXTRA_TITLE, title);
        }
    }
}
