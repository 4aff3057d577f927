/*
 * Builds download paths. The folder is named after the app_name string, inside the public
 * Downloads directory, and each file's name comes from URLUtil.
 */
package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.les.fonctions.excel.R;

import java.io.File;

/**
 * The download folder, an app folder in the public Downloads directory, and the names of the
 * files saved there.
 */
public final class FileManager {
	private final Context context;

	public FileManager(Context context) {
		this.context = context;
	}

	private File getDownloadFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				context.getString(R.string.app_name));
	}

	public void createDownloadFolder() {
		// mkdirs also creates missing parents, and its result is ignored.
		getDownloadFolder().mkdirs();
	}

	public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
		// URLUtil takes the url first, so the arguments are reordered here.
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public Uri getDownloadUri(String fileName) {
		// Only builds the URI; the file does not need to exist yet.
		return Uri.fromFile(new File(getDownloadFolder(), fileName));
	}
}
