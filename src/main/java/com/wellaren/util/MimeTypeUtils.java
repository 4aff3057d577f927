/*
 * Maps a URL's file extension to a MIME type through the platform's extension parser.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public final class MimeTypeUtils {
	private MimeTypeUtils() {
	}

	/**
	 * The MIME type that the URL's file extension names, or null when it names none.
	 */
	public static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension == null || extension.isEmpty()) {
			return null;
		}
		// Lowercasing first makes "PNG" and "png" give the same type from the JDK's name table; an
		// unknown extension gives null.
		return URLConnection.guessContentTypeFromName("file." + extension.toLowerCase());
	}
}
