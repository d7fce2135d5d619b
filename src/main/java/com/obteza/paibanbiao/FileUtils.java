/*
 * Names a picked file by asking its content provider for the display name, falling back to the
 * Uri's last path segment.
 */
package com.obteza.paibanbiao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class FileUtils {
    /**
     * The display name of a content Uri, else the Uri's last path segment.
     */
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // A null cursor, an empty result and a null name all fall through to the fallback;
            // try-with-resources closes the cursor and accepts a null one.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The fallback is itself null for a Uri with no path segments.
        return uri.getLastPathSegment();
    }
}
