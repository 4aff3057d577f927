/*
 * Posts the entered values through send from a background task, then handles the ServiceResult on
 * the main thread. Fields are protected so ForumSignUpActivity can reuse the form and the flow.
 * Changing only send turns this screen into sign-up.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.les.fonctions.excel.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to the forum module ARG_MODULE_ID. A success stores the credentials and returns
 * RESULT_OK; a refusal shows the server's message and stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
	protected ApplicationContext app;
	/**
	 * getAccount also makes this module the forum manager's current one, which openSession posts
	 * to. This is why it runs in onCreate, before any submit.
	 */
	protected ForumAccount account;
	protected EditText userName;
	protected EditText email;
	protected EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplicationContext();
		account = app.forumManager.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		setContentView(R.layout.forum_sign_in);
		userName = (EditText) findViewById(R.id.user_name);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit(userName.getText().toString(), email.getText().toString(), password.getText().toString());
			}
		});
	}

	/**
	 * Sign-in sends only the user name and password; the email argument exists for the sign-up
	 * override.
	 */
	protected ServiceResult<String> send(String userName, String email, String password) throws Exception {
		return app.forumManager.openSession("signin", "userName", userName, "password", password);
	}

	private void submit(final String userName, final String email, final String password) {
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				try {
					return send(userName, email, password);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					ServiceResult<String> failure = new ServiceResult<String>();
					failure.message = ex.getMessage();
					return failure;
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Object result) {
				ServiceResult<String> session = (ServiceResult<String>) result;
				if (session.isSuccess) {
					// The typed values are stored under this module's id only after the server
					// accepts them.
					app.credentialStore.setUserName(account, userName);
					app.credentialStore.setPassword(account, password);
					// RESULT_OK is returned to a caller that started this screen for a result.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(ForumSignInActivity.this, session.message, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
