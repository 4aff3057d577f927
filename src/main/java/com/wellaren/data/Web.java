/*
 * An immutable pair that DataManager builds from a module's Web object; callers only read it.
 */
package com.wellaren.data;

/**
 * A web module's content: a URL for type "Link", HTML for any other type.
 */
public final class Web {
	private final String type;
	private final String data;

	public Web(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
