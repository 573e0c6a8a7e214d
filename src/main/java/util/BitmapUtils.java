package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /** Longest side, in pixels, that the editor works on. */
    public static final int maxSize = 1024;

    /** Decodes a mutable copy whose longest side is at most maxSize. */
    public static Bitmap decodeFile(String path, int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        return scaled.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** PNG for a .png path, else JPEG; false when the file cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 95, out);
        } catch (IOException e) {
            return false;
        }
    }
}
