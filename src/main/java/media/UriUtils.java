/*
 * Turns a URI into a file system path, or copies its content into a file. getRealPathFromURI_API19
 * returns file URIs' paths directly. For the three system document providers it splits the
 * document id into a type and a value, and it asks any other content provider for its data column
 * through dataColumn. When no path can be found, copyUriToTempFile streams the bytes into the
 * app's cache folder instead.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files behind the content URIs that a picker or the camera hands back.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The file path of a file URI, a media store or download URI, or a document of the primary
     * external storage; null when the provider does not name a file (then copyUriToTempFile).
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        // A null URI gives null.
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Splits at the first colon only. For example, "primary:Movies/a.mp4" gives "primary"
            // and "Movies/a.mp4", while an id with no colon gives a single element, which is why
            // id.length is checked before id[1] is used.
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped to a path; any other volume gives null.
                return "primary".equalsIgnoreCase(id[0]) && id.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + id[1] : null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw" id already carries the file path after the colon.
                if ("raw".equals(id[0]) && id.length > 1) {
                    return id[1];
                }
                // Otherwise the last part is taken as a numeric download id; a non-numeric id ends
                // in the catch and gives null.
                try {
                    return dataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id[id.length - 1])), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // The type prefix picks the media table, and the rest of the id is that table's row
            // _ID.
            if ("com.android.providers.media.documents".equals(authority) && id.length > 1) {
                Uri media;
                if ("image".equals(id[0])) {
                    media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(id[0])) {
                    media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(id[0])) {
                    media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return dataColumn(context, media, MediaStore.MediaColumns._ID + "=?", new String[] {id[1]});
            }
            return null;
        }
        // A content URI that is not a document is asked for its data column directly.
        return dataColumn(context, uri, null, null);
    }

    /** Copies what the URI holds into the cache folder, under the name the provider gives it. */
    public static File copyUriToTempFile(Context context, Uri uri) throws IOException {
        String name = null;
        // The provider's display name. The query may return no cursor or no row, which leaves name
        // null so the fallback below is used.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null || name.isEmpty()) {
            // A timestamp name is used when the provider gives none.
            name = "attach_" + System.currentTimeMillis();
        }
        // Only the last path segment of the name is kept, so the file is created directly in the
        // cache folder. An existing file with that name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null; throwing turns that into the IOException the caller
            // already handles.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks and stops when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    @SuppressWarnings("deprecation")
    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        // Returns the first row's DATA value. It gives null when there is no cursor, no row, or
        // the provider throws.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without a data column
        }
        return null;
    }
}
