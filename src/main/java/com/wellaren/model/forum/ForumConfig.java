/*
 * Holds the flags as strings exactly as they were set; nothing here checks their values.
 */
package com.wellaren.model.forum;

/**
 * A forum's settings, each "1" or "0".
 */
public final class ForumConfig {
	public String signUpEnabled;
	public String memberListEnabled;
	public String searchEnabled;
	public String messageEnabled;
	public String conversationEnabled;
}
