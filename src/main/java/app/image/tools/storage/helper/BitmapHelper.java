/*
 * Loads a picture scaled down to about a requested size and saves one through BitmapUtils;
 * loadBitmap reads only the file's bounds first, then decodes once with the chosen sample.
 */
package app.image.tools.storage.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import util.BitmapUtils;

public class BitmapHelper {
    /** Decodes the picture scaled down by powers of two until it fits width x height. */
    public static Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles while one more halving still meets both targets: 4000x3000 for 1000x700 stops at
        // 4, since 4000/8 falls below 1000.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return BitmapUtils.saveBitmap(bitmap, path);
    }
}
