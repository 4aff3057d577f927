/*
 * Stores the forum credentials in a private preferences file. Keys are the account's module id
 * plus a suffix, so each forum keeps its own pair.
 */
package com.wellaren.manager.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * The user name and password of each forum module, in shared preferences. Null removes a value.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		this.preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumAccount account) {
		// For module 12 the key is "12.userName". Null when nothing is stored.
		return preferences.getString(account.moduleId + ".userName", null);
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString(account.moduleId + ".password", null);
	}

	public void setUserName(ForumAccount account, String userName) {
		put(account.moduleId + ".userName", userName);
	}

	public void setPassword(ForumAccount account, String password) {
		put(account.moduleId + ".password", password);
	}

	private void put(String key, String value) {
		if (value == null) {
			// commit writes synchronously before returning.
			preferences.edit().remove(key).commit();
		} else {
			// Both branches go through put, so a null value clears the key instead of storing it.
			preferences.edit().putString(key, value).commit();
		}
	}
}
