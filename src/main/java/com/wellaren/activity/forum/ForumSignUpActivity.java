/*
 * Reuses the sign-in screen and flow and changes only the visible fields, the button text and the
 * request sent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.les.fonctions.excel.R;
import com.wellaren.manager.forum.ServiceResult;

/**
 * Adds a member to the forum and signs in as that member.
 */
public class ForumSignUpActivity extends ForumSignInActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sign-up also needs an email, so the field is made visible.
		email.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.submit)).setText(R.string.sign_up);
	}

	@Override
	protected ServiceResult<String> send(String userName, String email, String password) throws Exception {
		// Posts to "signup" with the email as well. The inherited success path then stores the
		// credentials and returns RESULT_OK.
		return app.forumManager.openSession("signup", "userName", userName, "email", email, "password", password);
	}
}
