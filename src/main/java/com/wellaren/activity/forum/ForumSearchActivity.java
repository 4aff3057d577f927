/*
 * Reuses the list screen for a search. The query extra serves as both the title and the search
 * term.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import java.util.List;

/**
 * The threads whose title or posts hold ARG_SEARCH_QUERY.
 */
public class ForumSearchActivity extends ForumListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Override
	protected List<String> load() throws Exception {
		// ForumManager URL-encodes the query. Each matching thread gives one row, its title.
		return rows(app.forumManager.search(moduleId, getIntent().getStringExtra("ARG_SEARCH_QUERY")), "%s", "title");
	}
}
