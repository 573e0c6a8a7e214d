package app.makeup.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Accepts a URI, and attempts to compute a local file system path for the file
 * represented by that URI.
 */
public abstract class UriPathResolver {

    /**
     * Returns null when the resolver gives no cursor or no row. Otherwise it reads _data from the
     * first row. The cursor is always closed.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        // Looks for a _data column on the given URI.
        String[] projection = { "_data" };
        String path = null;
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
        if ( cursor != null ) {
            try {
                if ( cursor.moveToFirst() ) {
                    path = cursor.getString( cursor.getColumnIndex( "_data" ) );
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Returns a local path representing the given URI, or null if one cannot be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return resolveUriPath( context, uri );
    }

    private static String resolveUriPath(Context context, Uri uri ) {

        final String scheme = uri.getScheme();
        final String authority = uri.getAuthority();

        // A URI without a scheme cannot be classified, so it resolves to null.
        if ( scheme == null ) return null;

        // Lowercased so that "FILE" or "Content" match the checks below.
        String scheme_lc = scheme.toLowerCase();

        // DocumentProvider
        if ( DocumentsContract.isDocumentUri( context, uri ) ) {

            String[] strings;

            // ExternalStorageProvider
            if ( "com.android.externalstorage.documents".equals( authority ) ) {
                String docId = DocumentsContract.getDocumentId( uri );
                // A document id such as "primary:Pictures/a.jpg" splits into the volume type and a
                // path relative to that volume. Only the primary volume is resolved here.
                strings = docId.split( ":", 2 );
                String type = strings[0];
                if ( "primary".equalsIgnoreCase( type )) {
                    return new File( Environment.getExternalStorageDirectory(), strings[1] ).getPath();
                }

            // DownloadsProvider
            } else if ( "com.android.providers.downloads.documents".equals( authority ) ) {
                String id = DocumentsContract.getDocumentId( uri );
                Uri contentUri = ContentUris.withAppendedId( Uri.parse( "content://downloads/public_downloads"), Long.valueOf( id ) );
                return queryDataColumn( context, contentUri, null, null );

            // MediaProvider
            } else if ( "com.android.providers.media.documents".equals( authority ) ) {
                String docId = DocumentsContract.getDocumentId( uri );
                // A document id such as "image:42" selects the images table and queries it with
                // _id = 42.
                strings = docId.split( ":" );
                String type = strings[0];

                Uri contentUri = null;
                if ( "image".equals( type ) ) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ( "video".equals( type ) ) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ( "audio".equals( type )) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }

                return queryDataColumn( context, contentUri, "_id=?", new String[]{
                        strings[1]
                } );

            }

        } else if ( "content".equals( scheme_lc )) {
            // Return the remote address
            if ( "com.google.android.apps.photos.contentprovider".equals( uri.getAuthority())) {
                // The last path segment is returned as it stands, without any query.
                return uri.getLastPathSegment();
            }

            // Any other content URI relies on its provider exposing a _data column.
            return queryDataColumn( context, uri, null, null );
        } else if ( "file".equals( scheme_lc )) {
            // File URIs already carry the path.
            return uri.getPath();
        }

        // Reached for other schemes and for document URIs that none of the branches above resolve,
        // such as non-primary storage volumes.
        return null;

    }

}
