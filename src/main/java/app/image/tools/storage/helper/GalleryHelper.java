package app.image.tools.storage.helper;

import android.content.Context;
import android.media.MediaScannerConnection;

public class GalleryHelper {
    /** Lets the system gallery index the saved picture. */
    public static void addToGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
