/*
 * Lists the titles of the module's forum conversations, one row each.
 */
package com.wellaren.activity.forum;

import java.util.List;

public class ForumConversationActivity extends ForumListActivity {
	@Override
	protected List<String> load() throws Exception {
		return rows(app.forumManager.getConversations(moduleId), "%s", "title");
	}
}
