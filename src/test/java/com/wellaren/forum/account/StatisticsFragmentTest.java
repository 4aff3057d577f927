package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.les.fonctions.excel.R;
import com.wellaren.TestForum;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.StatisticRow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import it.gmariotti.cardslib.library.view.CardViewNative;

import static com.wellaren.activity.forum.ForumScreensTest.open;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	@Rule
	public final TestForum forum = new TestForum();

	@Before
	public void startServer() throws Exception {
		forum.start(app);
	}

	private static List<String> card(Activity activity) {
		List<String> rows = new ArrayList<String>();
		ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_statistics_stats);
		for (int i = 1; i < card.getChildCount(); i++) {
			rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + " "
					+ ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
		}
		return rows;
	}

	@Test
	public void statisticsShowTheCountsOfTheForumData() throws Exception {
		app.forumManager.getAccount(1);
		assertTrue(app.forumManager.signIn("alice", "alice-secret"));
		ForumStatisticsActivity statistics = open(ForumStatisticsActivity.class);
		assertEquals(Arrays.asList("Total threads 3", "Total posts 5", "Total members 3", "Active members 2", "Online 1"),
				card(statistics));
		assertEquals(View.GONE, statistics.findViewById(R.id.empty).getVisibility());
		assertEquals("admin@forum.localhost", app.forumManager.getAccount(1).administrationEmail);
	}

	@Test
	public void statisticsFailureShowsTheEmptyViewAndTheServersMessage() throws Exception {
		forum.server.stop();
		ForumStatisticsActivity unreachable = open(ForumStatisticsActivity.class);
		assertEquals(View.VISIBLE, unreachable.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, unreachable.findViewById(R.id.card_statistics_stats).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		forum.start(app);
		app.dataManager.getModule(1).Url += "missing/";
		app.forumManager.getAccount(1).administrationEmail = "admin@forum.localhost";
		ForumStatisticsActivity refused = open(ForumStatisticsActivity.class);
		assertEquals(View.VISIBLE, refused.findViewById(R.id.empty).getVisibility());
		assertEquals("No such call: GET missing/statistics", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLongStatisticIsCutAndItsClickShowsItWhole() throws Exception {
		ForumStatisticsActivity activity = open(ForumStatisticsActivity.class);
		StatisticsFragment fragment = (StatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		StatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
		card.statistics = new ArrayList<StatisticRow>();
		for (String value : new String[] { "1,234,567,890,123,456,789", "12345678901234567890" }) {
			StatisticRow row = new StatisticRow();
			row.label = "Total posts";
			row.value = value;
			card.statistics.add(row);
		}
		card.init();
		CardViewNative view = (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
		view.replaceCard(card);
		assertEquals(Arrays.asList("Total posts 1,234,567,890,123,4...", "Total posts 12345678901234567890"), card(activity));
		view.getChildAt(1).performClick();
		assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
	}
}
