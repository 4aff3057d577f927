/*
 * Sets the title to the member's name after the base class has started loading, then shows two
 * rows: the user name, and the post count with a label.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.les.fonctions.excel.R;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The profile of the member named by ARG_USER_NAME and ARG_USER_ID.
 */
public class ForumProfileActivity extends ForumListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
	}

	@Override
	protected List<String> load() throws Exception {
		// A refused answer throws, so its message appears in the empty view. A missing ARG_USER_ID
		// asks for member 0.
		JSONObject profile = data(app.forumManager.getProfile(moduleId, getIntent().getLongExtra("ARG_USER_ID", 0)));
		return Arrays.asList(profile.getString("userName"), getString(R.string.posts) + ": " + profile.getLong("posts"));
	}
}
