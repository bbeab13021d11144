/*
 * The quick-dial portraits: copies saved among the app's files under a new name each time.
 */
package cz.dorvezo.softphone.quickdial;

import static cz.dorvezo.softphone.quickdial.QuickDialContract.PORTRAIT;
import static cz.dorvezo.softphone.quickdial.QuickDialContract.PORTRAIT_EXT;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.filestorage.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class QuickDialUtil {

	private static final Log LOG = new Log(QuickDialUtil.class);

	private QuickDialUtil() {
	}

	@Nullable
	public static Uri saveImage(@NonNull Bitmap bitmap) {
		// Every save goes to a new random name, so the file of an earlier save is never
		// overwritten; removing an old portrait is left to clearImageFile.
		final File file = newImageFile("png");
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 100 has no effect on lossless PNG; when compress returns false, control
			// falls through to delete the file and return null.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
				return Uri.fromFile(file);
		} catch (IOException e) {
			LOG.warning("Cannot save image: " + e);
		}
		// Reached on every failure, after try-with-resources has closed the stream, so the partly
		// written file is removed.
		file.delete();
		return null;
	}

	/**
	 * Null when the source can't be read.
	 */
	@Nullable
	public static Uri saveImage(@NonNull Uri imageUri) {
		// The extension comes from the source Uri; when it is empty, imageFile builds the name
		// without a dot.
		final File file = newImageFile(FileUtil.getFileExtension(imageUri));
		try (InputStream in = AndroidUtil.getContext().getContentResolver().openInputStream(imageUri);
			 OutputStream out = new FileOutputStream(file)) {
			// openInputStream can return null; that case creates the file, leaves it empty and
			// then deletes it below.
			if (in != null) {
				in.transferTo(out);
				return Uri.fromFile(file);
			}
		} catch (IOException | SecurityException e) {
			LOG.warning("Cannot copy image: " + e);
		}
		file.delete();
		return null;
	}

	public static void clearImageFile(@NonNull QuickDialItem item) {
		final File file = getImageFile(item);
		if (file != null)
			file.delete();
	}

	@Nullable
	static File getImageFile(@NonNull QuickDialItem item) {
		// The file is named from the item's PORTRAIT id plus PORTRAIT_EXT; for example id abc with
		// ext png gives quickdial/abc.png under the app's files directory.
		final String fileId = item.getValue(PORTRAIT);
		if (TextUtils.isEmpty(fileId))
			return null;
		return imageFile(fileId, item.getValue(PORTRAIT_EXT));
	}

	private static File newImageFile(String extension) {
		final File file = imageFile(UUID.randomUUID().toString(), extension);
		// Creates the quickdial directory when absent; the FileOutputStream opened by both
		// saveImage methods fails without it.
		file.getParentFile().mkdirs();
		return file;
	}

	private static File imageFile(String fileId, String extension) {
		final String name = TextUtils.isEmpty(extension) ? fileId : fileId + "." + extension;
		return new File(new File(AndroidUtil.getContext().getFilesDir(), "quickdial"), name);
	}
}
