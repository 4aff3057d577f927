/*
 * Runs each forum screen against a freshly started server and checks what it shows or does,
 * through list rows, toasts and the stored credentials. Helpers open a screen for module 1 with
 * string extras, sign in through the forum manager, and fill and submit a form by field text or
 * hint. Expected rows come from the served data, such as alice's two messages and bob's three
 * posts.
 */
package com.wellaren.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.les.fonctions.excel.R;
import com.wellaren.AppStart;
import com.wellaren.TestForum;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {
	/**
	 * The application Robolectric created for this test; its managers and credential store are
	 * shared with every screen the test opens.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	/**
	 * The rule stops the server after each test, and startServer starts it before each one with no
	 * replacements, so every test sees unchanged data.
	 */
	@Rule
	public final TestForum forum = new TestForum();

	@Before
	public void startServer() throws Exception {
		forum.start(app);
	}

	private void signIn(String userName) throws Exception {
		// Module 1's account is fetched before signIn, which is given no module id.
		app.forumManager.getAccount(1);
		// The helper assumes each member's password is the name followed by "-secret", and fails
		// the test otherwise.
		assertTrue(app.forumManager.signIn(userName, userName + "-secret"));
	}

	public static <T extends Activity> T open(Class<T> type, String... extras) {
		// Every screen gets module 1 as a long extra. Further extras come as name/value string
		// pairs, e.g. open(ForumSearchActivity.class, "ARG_SEARCH_QUERY", "MODULES").
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ARG_MODULE_ID", 1L);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Lets the screen's first load finish before the caller reads it.
		AppStart.settle();
		return activity;
	}

	private static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A list with no adapter yet gives no rows instead of failing; each row is its item's
		// String.valueOf, so the item's toString is what gets compared.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	/**
	 * Fields are named by their shown text or hint and filled in order. Fields not named keep what
	 * an earlier submit left, which the sign-in and sign-up tests rely on.
	 */
	private static String submit(Activity form, String... fields) {
		for (int i = 0; i < fields.length; i += 2) {
			((TextView) AppStart.find(form.getWindow().getDecorView(), fields[i])).setText(fields[i + 1]);
		}
		form.findViewById(R.id.submit).performClick();
		AppStart.settle();
		// The latest toast is returned without a reset, so a submit that shows no toast returns
		// the previous one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signInWithTheRightPasswordStoresItAndTheHostShowsTheMember() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.settle();
		// The Sign in row starts the form for result from the host; the form is built from that
		// same intent, so it carries module 1.
		AppStart.click(main, "Sign in");
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();

		// A wrong password must leave the form open and store no user name.
		assertEquals("The user name or password is incorrect.", submit(form, "User name", "alice", "Password", "wrong"));
		assertFalse(form.isFinishing());
		assertNull(app.credentialStore.getUserName(app.forumManager.getAccount(1)));

		// Only the password changes; the user name alice stays from the first submit.
		submit(form, "Password", "alice-secret");
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("alice-secret", app.credentialStore.getPassword(app.forumManager.getAccount(1)));
		// The result is delivered to the host by hand with the original request intent, so the
		// host reloads and shows the member's name.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		AppStart.settle();
		assertTrue(AppStart.find(main.getWindow().getDecorView(), "alice") != null);
	}

	@Test
	public void signUpAddsANewMemberAndRefusesATakenNameOrAnEmptyField() throws Exception {
		ForumSignUpActivity form = open(ForumSignUpActivity.class);
		// The first submit leaves Email empty. The second fills it and tries the taken name bob.
		// The third changes only the name, keeping email and password.
		assertEquals("User name, email and password are all needed.", submit(form, "User name", "dave", "Password", "pw"));
		assertEquals("The user name bob is taken.", submit(form, "User name", "bob", "Email", "b@x", "Password", "pw"));
		assertFalse(form.isFinishing());
		submit(form, "User name", "dave");
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		ForumAccount account = app.forumManager.getAccount(1);
		assertEquals("dave", app.credentialStore.getUserName(account));
		// account.user is read only after loadUser(1) has filled it.
		app.forumManager.loadUser(1);
		assertEquals("dave", account.user.userName);
	}

	@Test
	public void messagesListTheMembersOwnAndAskForASession() throws Exception {
		ForumMessageActivity signedOut = open(ForumMessageActivity.class);
		assertEquals("Sign in first.", ((TextView) signedOut.findViewById(R.id.empty)).getText().toString());
		// A second screen is opened after signing in; the signed-out one is not reused.
		signIn("alice");
		assertEquals(Arrays.asList("bob: Meeting on Friday", "carol: Welcome aboard"), rows(open(ForumMessageActivity.class)));
	}

	@Test
	public void conversationsListTheMembersOwn() throws Exception {
		signIn("bob");
		assertEquals(Arrays.asList("Release planning"), rows(open(ForumConversationActivity.class)));
	}

	@Test
	public void peopleListTheMembers() throws Exception {
		// No sign-in is done before reading the member list.
		assertEquals(Arrays.asList("alice", "bob", "carol"), rows(open(ForumPeopleActivity.class)));
	}

	@Test
	public void profileShowsTheMembersPosts() throws Exception {
		// The profile gets the member's name and id as extras, and its title is taken from the
		// name.
		Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L)
				.putExtra("ARG_USER_NAME", "bob").putExtra("ARG_USER_ID", 2L);
		ForumProfileActivity profile = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
		AppStart.settle();
		assertEquals("bob", profile.getTitle().toString());
		assertEquals(Arrays.asList("bob", "Posts: 3"), rows(profile));
	}

	@Test
	public void searchListsTheMatchingThreads() throws Exception {
		ForumSearchActivity search = open(ForumSearchActivity.class, "ARG_SEARCH_QUERY", "MODULES");
		assertEquals("MODULES", search.getTitle().toString());
		assertEquals(Arrays.asList("Android tips"), rows(search));
	}

	@Test
	public void settingsShowTheLoadedSettings() throws Exception {
		// Settings are loaded, then one flag is changed in memory only. The expected rows show
		// that flag as "0", so the screen must read the account's config and not fetch it again.
		app.forumManager.loadSettings(1);
		app.forumManager.getAccount(1).config.messageEnabled = "0";
		assertEquals(Arrays.asList("signUpEnabled: 1", "memberListEnabled: 1", "searchEnabled: 1", "messageEnabled: 0",
				"conversationEnabled: 1"), rows(open(ForumSettingsActivity.class)));
	}
}
