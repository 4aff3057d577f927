/*
 * Builds an Accept-Language header value from the current locale.
 */
package com.wellaren.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public final class LanguageHelper {
	private LanguageHelper() {
	}

	/**
	 * The Accept-Language value for the current locale, e.g. "fr-FR,fr;q=0.8", or "fr" when the
	 * locale has no country.
	 */
	public static String getAcceptLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (TextUtils.isEmpty(locale.getCountry())) {
			return language;
		}
		// For language "en" and country "US" this gives "en-US,en;q=0.8".
		return language + "-" + locale.getCountry() + "," + language + ";q=0.8";
	}
}
