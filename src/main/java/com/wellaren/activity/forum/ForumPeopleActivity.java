/*
 * Lists the user names of the forum module's members, one row each.
 */
package com.wellaren.activity.forum;

import java.util.List;

public class ForumPeopleActivity extends ForumListActivity {
	@Override
	protected List<String> load() throws Exception {
		return rows(app.forumManager.getMembers(moduleId), "%s", "userName");
	}
}
