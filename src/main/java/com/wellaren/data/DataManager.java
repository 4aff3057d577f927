/*
 * Parses app.json once, in the constructor. It fills the final theme and modules fields, which
 * every other manager then reads.
 */
package com.wellaren.data;

import android.content.Context;

import com.wellaren.core.DisplayTheme;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the theme and the modules from assets/app.json.
 */
public final class DataManager {
	public final DisplayTheme theme = new DisplayTheme();
	public final List<Module> modules = new ArrayList<Module>();

	public DataManager(Context context) {
		try {
			InputStream in = context.getAssets().open("app.json");
			// The "\A" delimiter makes the Scanner return the whole stream as a single token.
			JSONObject app = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			JSONObject theme = app.getJSONObject("Theme");
			// getString throws when a key is missing, so a theme or module without a required key
			// fails the whole load.
			this.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
			this.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
			JSONArray list = app.getJSONArray("Modules");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Module module = new Module();
				module.Id = item.getLong("Id");
				module.Guid = item.getString("Guid");
				module.Name = item.getString("Name");
				module.Type = item.getString("Type");
				// Url and Web are optional: an absent Url stays null and an absent IsShowAd is
				// false.
				module.Url = item.optString("Url", null);
				module.IsShowAd = item.optBoolean("IsShowAd");
				JSONObject web = item.optJSONObject("Web");
				if (web != null) {
					module.Web = new Web(web.getString("Type"), web.getString("Data"));
				}
				modules.add(module);
			}
		} catch (Exception ex) {
			// Every failure, including a parse or I/O error, becomes one unchecked exception.
			throw new IllegalStateException("app.json cannot be read", ex);
		}
	}

	/**
	 * A linear scan. Duplicate ids return the first match; an unknown id returns null.
	 */
	public Module getModule(long moduleId) {
		for (Module module : modules) {
			if (module.Id == moduleId) {
				return module;
			}
		}
		return null;
	}

	/**
	 * Null both for an unknown module and for a module that has no Web object.
	 */
	public Web getWeb(long moduleId) {
		Module module = getModule(moduleId);
		return module == null ? null : module.Web;
	}
}
