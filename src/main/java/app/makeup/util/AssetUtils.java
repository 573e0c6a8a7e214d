/*
 * Copies every file in the cascades asset folder into the app's external files directory. It also
 * offers helpers for file listings: a case-insensitive name comparator, and filters that keep only
 * visible files or only visible directories. Each asset is streamed through a 1 KB buffer loop.
 */
package app.makeup.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;

/**
 * Helpers for copying bundled assets to storage and for filtering file listings.
 */
public abstract class AssetUtils {

    private static final String logTag = "l";

    /**
     * Compares lowercased names, so "b.xml" sorts after "A.xml", and names that differ only in
     * case compare equal.
     */
    public static final Comparator<File> fileNameComparator = (f1, f2) -> f1.getName().toLowerCase().compareTo( f2.getName().toLowerCase() );

    /**
     * Returns the target directory's absolute path even when listing or copying fails. A failed
     * asset is logged and the loop moves on to the next one, and an existing file with the same
     * name is overwritten.
     */
    public static String copyCascadesToDir(Context context, String appFieldDir) {

        AssetManager assetManager = context.getAssets();
        File fileDirectory = context.getExternalFilesDir(appFieldDir);
        String[] files = new String[0];
        try {
            files = assetManager.list("cascades");
        } catch (IOException e) {
            // files stays the empty array set above, so the loop copies nothing.
            Log.e( logTag, "Failed to get asset file list.", e );
        }
        for(String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("cascades/" + filename);
                File outFile = new File(fileDirectory, filename);
                out = new FileOutputStream(outFile);
                copyStream(in, out);
                out.flush();
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch(IOException e) {
                    Log.e("tag", "Failed to close asset file: " + filename, e);
                }
            }
        }
        return fileDirectory.getAbsolutePath();
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 only at end of stream, so a 2500-byte asset is written in chunks of
        // 1024, 1024, then 452 bytes.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    public static final FileFilter visibleFileFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            final String name = f.getName();
            // Names starting with a dot, such as .nomedia, count as hidden and are rejected.
            return f.isFile() && ! name.startsWith( "." );
        }
    };

    public static final FileFilter visibleDirectoryFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            final String name = f.getName();
            return f.isDirectory() && ! name.startsWith( "." );
        }
    };

}
