/*
 * A plain holder that DataManager fills from app.json. ThemeManager derives Mode from
 * PrimaryBgColor.
 */
package com.wellaren.core;

/**
 * The app's colours as app.json gives them.
 */
public final class DisplayTheme {
	public enum Mode {
		Light, Dark
	}

	public String PrimaryBgColor;
	public String ActionBarBgColor;
}
