package com.wellaren.core;

/**
 * Holds the display theme and tells its mode.
 */
public final class ThemeManager {
	public final DisplayTheme displayTheme;

	public ThemeManager(DisplayTheme displayTheme) {
		this.displayTheme = displayTheme;
	}

	public DisplayTheme.Mode getThemeMode() {
		// Only the exact string "DARK" gives Dark. A colour such as "#000000" gives Light.
		return "DARK".equals(displayTheme.PrimaryBgColor) ? DisplayTheme.Mode.Dark : DisplayTheme.Mode.Light;
	}
}
