/*
 * Lists the module's forum messages, each row showing sender and subject.
 */
package com.wellaren.activity.forum;

import java.util.List;

public class ForumMessageActivity extends ForumListActivity {
	@Override
	protected List<String> load() throws Exception {
		return rows(app.forumManager.getMessages(moduleId), "%s: %s", "sender", "subject");
	}
}
