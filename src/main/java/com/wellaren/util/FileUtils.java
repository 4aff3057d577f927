/*
 * Turns a Uri into a local file path in up to three tries: the path itself for file Uris, then the
 * provider's DATA column, then a byte copy into the app's cache folder.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
	private FileUtils() {
	}

	/**
	 * The file path of a file or content Uri. A content Uri whose provider gives no file path is
	 * copied into the cache folder, and the copy's path is returned.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// A null cursor, an empty cursor or a null DATA value all fall through to the copy below.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					return cursor.getString(0);
				}
			} finally {
				// finally closes the cursor on the early return as well.
				cursor.close();
			}
		}
		// The copy is named after the Uri's last path segment, so two Uris that end alike write to
		// the same cache file.
		File copy = new File(context.getCacheDir(), uri.getLastPathSegment());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream; the loop stops on any count that is not above
			// zero.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException ex) {
			// Any read or write failure becomes an unchecked IllegalStateException naming the Uri.
			throw new IllegalStateException("Cannot read " + uri, ex);
		}
		return copy.getPath();
	}
}
