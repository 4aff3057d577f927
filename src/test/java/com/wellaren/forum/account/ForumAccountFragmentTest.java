/*
 * Checks the forum account card on MainActivity against a server started per test. It covers the
 * rows the account and forum cards show for signed-out, signed-in and restricted members and for
 * settings switched off, where those rows lead, sign-out in the same and in another host, the
 * search menu, and a refresh made during a load. Settings are switched off by editing the served
 * text, e.g. "signUpEnabled\t1" to "signUpEnabled\t0".
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.les.fonctions.excel.R;
import com.wellaren.AppStart;
import com.wellaren.TestForum;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	@Rule
	public final TestForum forum = new TestForum();

	/**
	 * Credentials are stored before MainActivity is built, so its first load signs in; a null name
	 * leaves the member signed out. Replacement pairs go straight to TestForum.start.
	 */
	private MainActivity start(String userName, String... replacements) throws Exception {
		forum.start(app, replacements);
		if (userName != null) {
			ForumAccount account = app.forumManager.getAccount(1);
			app.credentialStore.setUserName(account, userName);
			app.credentialStore.setPassword(account, userName + "-secret");
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.settle();
		return activity;
	}

	/**
	 * Reads a card's titles: the first child's header title, then each later child's row label.
	 * Every child after the first must hold a row_label, or the cast's getText meets null.
	 */
	private static List<String> texts(Activity activity, int card) {
		List<String> texts = new ArrayList<String>();
		ViewGroup view = (ViewGroup) activity.findViewById(card);
		for (int i = 0; i < view.getChildCount(); i++) {
			View title = view.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
			texts.add(((TextView) title).getText().toString());
		}
		return texts;
	}

	@Test
	public void signedOutRowsFollowTheForumSettings() throws Exception {
		MainActivity activity = start(null);
		// The card's header reads Account while signed out.
		assertEquals("[Account, Sign in, Sign up]", texts(activity, R.id.card_account).toString());
		assertEquals("[Forum, People, Statistics]", texts(activity, R.id.card_forum).toString());
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void signUpAndMemberListOffHideTheirRows() throws Exception {
		// Three tab-separated pairs turn off sign-up, the member list and search in the served
		// data; search off also hides the search menu item.
		MainActivity activity = start(null, "signUpEnabled\t1", "signUpEnabled\t0", "memberListEnabled\t1", "memberListEnabled\t0",
				"searchEnabled\t1", "searchEnabled\t0");
		assertEquals("[Account, Sign in]", texts(activity, R.id.card_account).toString());
		assertEquals("[Forum, Statistics]", texts(activity, R.id.card_forum).toString());
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void storedCredentialsSignInAndShowTheMember() throws Exception {
		MainActivity activity = start("alice");
		// Signed in, the account card's header shows the member's name instead of Account.
		assertEquals("[alice, Messages, Conversations, Profile, Sign out]", texts(activity, R.id.card_account).toString());
		assertEquals("[Forum, People, Statistics]", texts(activity, R.id.card_forum).toString());
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		AppStart.click(activity, "Profile");
		// Profile is started through the application context, so it is read from the application's
		// shadow; alice's user id is 1 in the served data.
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1, profile.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void restrictedMemberGetsNoPeopleRow() throws Exception {
		// carol signs in with the member list switched off in the served data.
		MainActivity activity = start("carol", "memberListEnabled\t1", "memberListEnabled\t0");
		assertEquals("[Forum, Statistics]", texts(activity, R.id.card_forum).toString());
	}

	@Test
	public void signInRowStartsSignInForResultFromTheHost() throws Exception {
		MainActivity activity = start(null);
		AppStart.click(activity, "Sign in");
		// This start is made for result by the host activity, so it is read from the activity's
		// shadow. Request code 3 is one MainActivityTest expects to rebuild the fragment.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.requestCode);
		assertEquals(1, started.intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void signOutForgetsCredentialsEndsTheSessionAndShowsSignedOutRows() throws Exception {
		MainActivity activity = start("alice");
		// One open session after the stored credentials signed in; sign-out must end it on the
		// server as well.
		assertEquals(1, forum.online());
		AppStart.click(activity, "Sign out");
		// Sign out asks for confirmation, and click finds Yes in the showing dialog first.
		AppStart.click(activity, "Yes");
		AppStart.settle();
		ForumAccount account = app.forumManager.getAccount(1);
		assertNull(app.credentialStore.getUserName(account));
		assertNull(app.credentialStore.getPassword(account));
		assertEquals(0, forum.online());
		assertEquals("[Account, Sign in, Sign up]", texts(activity, R.id.card_account).toString());
	}

	@Test
	public void signOutInAnotherHostReloadsTheCardThere() throws Exception {
		start("alice");
		// A plain AppCompatActivity hosts a second card for the same module, and signing out there
		// must reload that card.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ForumAccountFragment fragment = new ForumAccountFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 1);
		fragment.setArguments(arguments);
		// commitNow attaches the fragment at once, before settle runs its load.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		AppStart.settle();
		AppStart.click(host, "Sign out");
		AppStart.click(host, "Yes");
		AppStart.settle();
		assertEquals("[Account, Sign in, Sign up]", texts(host, R.id.card_account).toString());
	}

	@Test
	public void searchSubmitOpensTheSearchScreen() throws Exception {
		MainActivity activity = start("alice");
		// Submitting the query starts ForumSearchActivity through the application context, with
		// the query and module id as extras.
		Menu menu = shadowOf(activity).getOptionsMenu();
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("release", true);
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("release", search.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(1, search.getLongExtra("ARG_MODULE_ID", 0));
	}

	/**
	 * Queues a task that waits on the returned latch. All BackgroundTasks share one worker thread,
	 * so every task queued after it also waits until countDown.
	 */
	private static CountDownLatch block() {
		final CountDownLatch release = new CountDownLatch(1);
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				try {
					release.await();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
		return release;
	}

	@Test
	public void refreshIsIgnoredWhileALoadRunsAndReloadsAfterIt() throws Exception {
		// This test starts the server itself, not through start, so no credentials exist for the
		// first load.
		forum.start(app);
		// Order matters: the first block holds the worker, MainActivity's load queues behind it,
		// the second block queues behind that, and the refresh click comes while the load has not
		// yet run.
		CountDownLatch first = block();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CountDownLatch second = block();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Releasing the first block lets the signed-out load run; the second block then keeps the
		// worker busy.
		first.countDown();
		AppStart.settle();
		ForumAccount account = app.forumManager.getAccount(1);
		// Credentials are stored only after that load has finished.
		app.credentialStore.setUserName(account, "alice");
		app.credentialStore.setPassword(account, "alice-secret");
		// Had the refresh click queued a second load, releasing the worker would let it sign alice
		// in. The card still showing signed-out rows means the click was ignored.
		second.countDown();
		AppStart.settle();
		assertEquals("[Account, Sign in, Sign up]", texts(activity, R.id.card_account).toString());

		// With no load running, refresh reloads and picks up the stored credentials.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		AppStart.settle();
		assertEquals("alice", texts(activity, R.id.card_account).get(0));
	}
}
