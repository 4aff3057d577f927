/*
 * Holds one forum module's mutable state and answers questions from it. Signed in means a user
 * object is present. Each feature check reads its config flag, so every check is false until a
 * config has been set.
 */
package com.wellaren.model.forum;

/**
 * The state of one forum module: its settings, the signed-in member and the forum's info.
 */
public final class ForumAccount {
	public final long moduleId;
	public ForumConfig config;
	public ForumUser user;
	public String administrationEmail;

	public ForumAccount(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isRestricted() {
		// isSignedIn is checked first, so a null user never reaches the restricted read.
		return isSignedIn() && user.restricted;
	}

	public boolean canSearch() {
		// Putting "1" first keeps a null flag from throwing. Any value other than "1", null
		// included, counts as off.
		return config != null && "1".equals(config.searchEnabled);
	}

	public boolean canMessage() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean canConverse() {
		return config != null && "1".equals(config.conversationEnabled);
	}
}
