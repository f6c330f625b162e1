/*
 * Resolves a Uri to a file path in three ways: a file Uri gives its own path, a document Uri is
 * decoded by its provider authority, and any other content Uri is asked for its _data column
 * through getDataColumn. Document ids are split once on the first colon into a type or volume and
 * a rest, and each provider branch reads that pair in its own way. A branch that can't map the Uri
 * returns null instead of throwing.
 */
package com.drarifen.universal.dev2018.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file-system path behind a file or content Uri, or null when it has none.
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The limit of 2 keeps later colons in the rest, so "primary:DCIM/a:b.jpg" splits into
            // "primary" and "DCIM/a:b.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length == 2
                    && "primary".equalsIgnoreCase(split[0])) {
                // Only the primary volume maps to a path; a document on any other volume falls
                // through to the null below.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the file path itself as its rest.
                if (split.length == 2 && "raw".equals(split[0])) return split[1];
                try {
                    Uri content = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1]));
                    return getDataColumn(context, content, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
                Uri content;
                switch (split[0]) {
                    case "image": content = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; break;
                    case "video": content = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; break;
                    case "audio": content = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; break;
                    default: return null;
                }
                // The type picks the media table, and the rest is matched against that table's
                // _ID.
                return getDataColumn(context, content, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) return getDataColumn(context, uri, null, null);
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; a null cursor or an empty result falls through to
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no _data column.
                if (index >= 0) return cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // A provider without a _data column has no file path to give.
        }
        return null;
    }
}
