package app.makeup.beauty.editor.core.album;

import java.io.File;

/** One saved picture of the album. */
public class AlbumItem {
    public final File file;

    public AlbumItem(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }
}
