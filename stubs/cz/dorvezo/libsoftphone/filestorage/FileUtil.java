/*
 * Stand-in for the softphone SDK's FileUtil (outside code): file names of file and content URIs.
 */
package cz.dorvezo.libsoftphone.filestorage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public final class FileUtil {

	private FileUtil() {
	}

	public static String getFileNameFromUri(Context context, Uri uri) {
		if ("content".equals(uri.getScheme())) {
			try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
				if (cursor != null && cursor.moveToFirst())
					return cursor.getString(0);
			}
			return null;
		}
		return uri.getLastPathSegment();
	}

	public static String getFileNameWithoutExtension(String fileName) {
		final int dot = fileName.lastIndexOf('.');
		return (dot < 0) ? fileName : fileName.substring(0, dot);
	}

	public static String getFileExtension(Uri uri) {
		final String name = uri.getLastPathSegment();
		final int dot = (name != null) ? name.lastIndexOf('.') : -1;
		return (dot < 0) ? "" : name.substring(dot + 1);
	}
}
