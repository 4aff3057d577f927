/*
 * Boxed Long fields let a missing count stay null, which stays distinct from a count of zero.
 */
package com.wellaren.model.forum;

/**
 * A forum's counts; a count the server leaves out is null.
 */
public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
