package com.galrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.TestSupport;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;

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
				View row = adapter.getChildView(g, c, false, null, list);
				if (AppStart.visibleTexts(row).contains(title)) {
					return row;
				}
			}
		}
		throw new AssertionError("no source " + title);
	}

	@Test
	public void subscribingTwoSourcesShowsThemOnHomeWithTheServersCounts() throws Exception {
		RssChannelActivity channel = (RssChannelActivity) host.top();
		assertEquals(2, channel.groups.size());
		sourceRow(channel, "City").findViewById(R.id.bt_channel_subs).performClick();
		sourceRow(channel, "Gadgets").findViewById(R.id.bt_channel_subs).performClick();
		channel.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home with the new sources' counts", () -> host.top() == home
				&& AppStart.visibleTexts(home.getWindow().getDecorView()).containsAll(List.of("City", "2", "Gadgets", "3")));
	}

	@Test
	public void pressingASubscribedSourceChangesNothing() {
		RssChannelActivity channel = (RssChannelActivity) host.top();
		View button = sourceRow(channel, "World").findViewById(R.id.bt_channel_subs);
		assertTrue(AppStart.visibleTexts(button).contains(channel.getString(R.string.subscribed)));
		button.performClick();
		assertTrue(channel.subscribedIds.isEmpty());
		RssSourceDAO.getInstance().init(channel, "rss_source");
		assertEquals("1", ((RssSourceData) RssSourceDAO.getInstance().getSource(101)).checkFlag);
	}
}
