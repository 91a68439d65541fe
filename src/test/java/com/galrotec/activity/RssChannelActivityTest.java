/*
 * Tests the channel screen reached from the last cell of Home's grid. The tests subscribe to new
 * sources, read and favorite articles from them, and press a source that is already subscribed.
 * setUp gives each test a fresh app and server, launches to Home and opens the channel screen. The
 * checks read both what the screens show and the rows the DAOs have stored, initialising each DAO
 * against an activity before reading it.
 */
package com.galrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.TestSupport;
import com.galrotec.database.RssFavoriteDAO;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rssserver.RssServer;

/** Browsing the catalog from Home and subscribing, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RssChannelActivityTest {
	private RssServer server;
	private AppStart host;
	private RssHomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		server = TestSupport.startServer();
		host = AppStart.launch(false);
		host.runUntil("Home with its sources", () -> AppStart.homeLoaded(host.top()));
		home = (RssHomeActivity) host.top();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.home_grid);
		// Clicking the grid's last cell opens the channel screen.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		host.runUntil("the channel screen", () -> host.top() instanceof RssChannelActivity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View sourceRow(RssChannelActivity channel, String title) {
		ExpandableListView list = (ExpandableListView) channel.findViewById(R.id.channel_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Each child row is built from the adapter with no recycled view, so rows that the
				// list has not laid out can still be inspected.
				View row = adapter.getChildView(g, c, false, null, list);
				if (AppStart.visibleTexts(row).contains(title)) {
					return row;
				}
			}
		}
		throw new AssertionError("no source " + title);
	}

	/** From Home, opens the source's article at the list position, adds it to favorites and goes back. */
	private void readAndKeep(String title, int position) {
		int cell = 0;
		// Finds the source's grid cell by its title in Home's adapter. A title that is not there
		// runs past the list and throws.
		while (!title.equals(((RssSourceData) home.adapter.sources.get(cell)).title)) {
			cell++;
		}
		shadowOf(host.openArticle(home, cell, position)).clickMenuItem(23);
		// The back key goes straight to the activity. The host's next step then sees the activity
		// finishing and pops it.
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("the list", () -> host.top() instanceof RssSummaryActivity);
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home", () -> host.top() == home);
	}

	@Test
	public void subscribedSourcesShowTheServersCountsAndKeepTheirOwnReadFlagsAndFavorites() throws Exception {
		RssChannelActivity channel = (RssChannelActivity) host.top();
		assertEquals(2, channel.groups.size());
		sourceRow(channel, "City").findViewById(R.id.bt_channel_subs).performClick();
		sourceRow(channel, "Gadgets").findViewById(R.id.bt_channel_subs).performClick();
		channel.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// containsAll checks only that both new titles and their counts are shown somewhere on
		// Home, not where.
		host.runUntil("Home with the new sources' counts", () -> host.top() == home
				&& AppStart.visibleTexts(home.getWindow().getDecorView()).containsAll(List.of("City", "2", "Gadgets", "3")));

		// City's newest item and World's second newest stand at the same place in their feeds.
		readAndKeep("City", 0);
		RssSummaryDAO.getInstance().init(home, "resource_summary");
		assertEquals("0", ((RssSummaryData) RssSummaryDAO.getInstance().findSummary(10100002, "101")).unreadFlag);
		RssSourceDAO.getInstance().init(home, "rss_source");
		assertEquals(3, ((RssSourceData) RssSourceDAO.getInstance().getSource(101)).localUnreadCount);
		readAndKeep("World", 1);
		RssFavoriteDAO.getInstance().init(home, "rss_favorite");
		// Two favorites, one for each article kept, show that the second article was not merged
		// with the first even though both stood at the same place in their feeds.
		assertEquals(2, RssFavoriteDAO.getInstance().countFavorites());
	}

	@Test
	public void pressingASubscribedSourceChangesNothing() {
		RssChannelActivity channel = (RssChannelActivity) host.top();
		View button = sourceRow(channel, "World").findViewById(R.id.bt_channel_subs);
		assertTrue(AppStart.visibleTexts(button).contains(channel.getString(R.string.subscribed)));
		// World already shows as subscribed, so the click must leave subscribedIds empty and its
		// stored checkFlag unchanged.
		button.performClick();
		assertTrue(channel.subscribedIds.isEmpty());
		RssSourceDAO.getInstance().init(channel, "rss_source");
		assertEquals("1", ((RssSourceData) RssSourceDAO.getInstance().getSource(101)).checkFlag);
	}
}
