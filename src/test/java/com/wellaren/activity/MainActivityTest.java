/*
 * Checks MainActivity's module switching and reloading under Robolectric, reading the fragment in
 * R.id.content after each action. The first test expects module 1, a forum, at start; it opens the
 * drawer through the home button and picks the third row to get the web fragment for module 3. The
 * second expects refresh, and the results for request codes 3 and 7, to replace the fragment,
 * while code 5 keeps it.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.les.fonctions.excel.R;
import com.wellaren.AppStart;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.ModuleWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static Fragment shown(MainActivity activity) {
		// Tests compare the identities this returns across actions to tell whether the module's
		// fragment was rebuilt.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void startShowsFirstModuleAndDrawerSwitchesModule() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.settle();
		Fragment first = shown(activity);
		assertTrue(first instanceof ForumAccountFragment);
		assertEquals(1, first.getArguments().getLong("ARG_MODULE_ID"));
		assertEquals("Forum", activity.getTitle().toString());

		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		// The drawer is expected to list three modules.
		assertEquals(3, drawer.getAdapter().getCount());
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// The home item is sent straight to onOptionsItemSelected, as the toolbar's home button
		// would send it.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// The drawer slides open by animation. Twenty rounds of 50 ms looper time, each followed
		// by a manual computeScroll, step it until it is fully open.
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			drawerLayout.computeScroll();
		}
		assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
		// Position 2 is the third row. Its web fragment carries its module under the key
		// "ModuleId", not ARG_MODULE_ID.
		shadowOf(drawer).performItemClick(2);
		AppStart.settle();
		Fragment web = shown(activity);
		assertTrue(web instanceof ModuleWebFragment);
		assertEquals(3, web.getArguments().getLong("ModuleId"));
	}

	@Test
	public void refreshAndSignInResultShowTheModuleAfresh() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.settle();
		Fragment first = shown(activity);
		activity.refresh();
		AppStart.settle();
		Fragment second = shown(activity);
		assertNotSame(first, second);
		assertTrue(second instanceof ForumAccountFragment);
		// Each code is compared with the fragment shown just before it, so the rebuild after 7 is
		// judged apart from the rebuild after 3.
		for (int requestCode : new int[] { 3, 7 }) {
			Fragment before = shown(activity);
			activity.onActivityResult(requestCode, android.app.Activity.RESULT_OK, null);
			AppStart.settle();
			assertNotSame(before, shown(activity));
		}
		Fragment before = shown(activity);
		activity.onActivityResult(5, android.app.Activity.RESULT_OK, null);
		AppStart.settle();
		// == compares identity: the very same fragment object must remain.
		assertTrue(before == shown(activity));
	}
}
