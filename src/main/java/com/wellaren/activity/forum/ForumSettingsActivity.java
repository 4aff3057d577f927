/*
 * Shows the forum's five feature flags as "name: value" rows.
 */
package com.wellaren.activity.forum;

import com.wellaren.model.forum.ForumConfig;

import java.util.Arrays;
import java.util.List;

/**
 * The forum's settings, as loadSettings loaded them.
 */
public class ForumSettingsActivity extends ForumListActivity {
	@Override
	protected List<String> load() throws Exception {
		// Settings are fetched only when the account has no config yet; later visits reuse the
		// stored one.
		if (app.forumManager.getAccount(moduleId).config == null) {
			app.forumManager.loadSettings(moduleId);
		}
		ForumConfig config = app.forumManager.getAccount(moduleId).config;
		// Each flag is a string from optString. A flag the server left out prints as "null", as in
		// "searchEnabled: null".
		return Arrays.asList("signUpEnabled: " + config.signUpEnabled, "memberListEnabled: " + config.memberListEnabled,
				"searchEnabled: " + config.searchEnabled, "messageEnabled: " + config.messageEnabled,
				"conversationEnabled: " + config.conversationEnabled);
	}
}
