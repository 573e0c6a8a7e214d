/*
 * Lists the app's own external Pictures folder; when external storage is unavailable that folder
 * is null and the scan returns an empty list.
 */
package app.makeup.beauty.editor.core.album;

import android.content.Context;
import android.os.Environment;

import java.util.List;

import gallery.AlbumScanner;

/** The album of the pictures the editor saves. */
public class AlbumLoader extends AlbumScanner {
    public AlbumLoader(Context context) {
        super(context);
    }

    public List<AlbumItem> loadItems() {
        return scan(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }
}
