package com.pellalix.makeover.facemaker.makeupcamera.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import app.image.tools.storage.helper.GalleryHelper;
import app.makeup.beauty.editor.core.config.AppConfig;
import util.BitmapUtils;

/** Copies a creation into the device's pictures folder, where the gallery shows it. */
public final class ImageCopier {
    private ImageCopier() {
    }

    /** Returns the copy's path, or null when it could not be written. A null name gets a time stamp. */
    public static String copyImage(Context context, Bitmap bitmap, String name) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConfig.SAVE_FOLDER);
        folder.mkdirs();
        File copy = new File(folder, name != null ? name : "copy_" + System.currentTimeMillis() + ".png");
        if (bitmap == null || !BitmapUtils.saveBitmap(bitmap, copy.getAbsolutePath())) {
            return null;
        }
        GalleryHelper.addToGallery(context, copy.getAbsolutePath());
        return copy.getAbsolutePath();
    }
}
