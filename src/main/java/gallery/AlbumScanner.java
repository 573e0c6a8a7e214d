/*
 * Turns the picture files directly inside one folder into AlbumItems, newest modification first;
 * subclasses pick the folder.
 */
package gallery;

import android.content.Context;

import app.makeup.beauty.editor.core.album.AlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Lists the pictures saved in a folder, newest first. */
public class AlbumScanner {
    protected final Context context;

    public AlbumScanner(Context context) {
        this.context = context;
    }

    public List<AlbumItem> scan(File dir) {
        List<AlbumItem> items = new ArrayList<>();
        // Case-insensitive png, jpg or jpeg with at least one character before the dot; folders
        // don't match.
        File[] files = dir == null ? null : dir.listFiles(f -> f.isFile() && f.getName().matches("(?i).+\\.(png|jpe?g)"));
        // Null folder or a failed listing gives an empty list.
        if (files == null) {
            return items;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (File file : files) {
            items.add(new AlbumItem(file));
        }
        return items;
    }
}
