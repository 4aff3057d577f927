/*
 * A forum member's id, name, avatar address and restricted flag.
 */
package com.wellaren.model.forum;

public final class ForumUser {
	public long userId;
	public String userName;
	public String avatarUrl;
	public boolean restricted;
}
