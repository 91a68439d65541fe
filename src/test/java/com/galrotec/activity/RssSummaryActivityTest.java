/*
 * Exercises the summary list of source 101, opened from Home's grid, against a server whose feed
 * is rewritten with 30 "World" items. setUp waits until the newest 25 summaries are stored before
 * opening the list. So every test starts with one full page in the adapter and the footer still
 * attached, the footer being found as the parent of R.id.footBottom. The tests cover thumbnails
 * fetched on an idle scroll, paging older items through the footer, opening an article and coming
 * back, the two mark-read menu items, refresh and offline caching.
 */
package com.galrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.TestSupport;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.util.RssUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rssserver.RssServer;

/** The summary list of one source, opened from Home, against a server with 30 items in World. */
@RunWith(RobolectricTestRunner.class)
public class RssSummaryActivityTest {
	private RssServer server;
	private AppStart host;
	private RssHomeActivity home;
	private RssSummaryActivity summary;
	/**
	 * The clickable footer row, not footBottom itself. The paging test adds it back after the list
	 * has dropped it.
	 */
	private android.view.View footer;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		File data = TestSupport.copyData();
		TestSupport.writeFeed(data, "groups/1-News/101.xml", "World", 30);
		server = TestSupport.startServer(data);
		host = AppStart.launch(false);
		// Waiting for both Home and 25 stored rows means the list opened below starts with a full
		// first page rather than an empty or partial one.
		host.runUntil("Home with World's newest page stored", () -> AppStart.homeLoaded(host.top())
				&& RssSummaryDAO.getInstance().querySummaries("source_id=?", new String[] { "101" }, "id desc", "25").size() == 25);
		home = (RssHomeActivity) host.top();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.home_grid);
		// Grid position 0 is expected to open source 101. The "SOURCEID" check in the article test
		// depends on this.
		grid.performItemClick(null, 0, 0);
		host.runUntil("the summary list", () -> host.top() instanceof RssSummaryActivity);
		summary = (RssSummaryActivity) host.top();
		footer = (android.view.View) summary.findViewById(R.id.footBottom).getParent();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the adapter's backing items directly, so assertions see stored fields such as
	 * unreadFlag and url rather than the views.
	 */
	private RssSummaryData row(int position) {
		return (RssSummaryData) summary.adapter.items.get(position);
	}

	@Test
	public void listShowsAPageNewestFirstAndIdleScrollFetchesThumbnails() {
		assertEquals(25, summary.adapter.getCount());
		// Newest first: row 0 holds the highest id, and after paging row 29 holds the lowest,
		// 10100001.
		assertEquals(10100030, row(0).itemId);
		assertTrue(AppStart.visibleTexts(summary.adapter.getView(0, null, null)).containsAll(java.util.List.of("Item 30", "2026-12-01 08:00")));
		// The idle scroll state is handed straight to the activity's listener. A thumbnail is
		// saved as picUrl.hashCode() under the storage path, with no ".html" suffix, unlike cached
		// pages.
		summary.onScrollStateChanged((AbsListView) summary.findViewById(R.id.pulldown_list), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.runUntil("a thumbnail", () -> new File(RssUtil.getStoragePath() + row(0).picUrl.hashCode()).exists());
	}

	@Test
	public void moreLoadsOlderOnesThenEndsWhenNothingIsOlder() {
		// The footer asks for older items, 25 shown plus the 5 left makes 30. Getting fewer than a
		// page must end loading and remove the footer.
		footer.performClick();
		host.runUntil("the older items", () -> summary.adapter.getCount() == 30);
		assertEquals(10100001, row(29).itemId);
		ListView list = (ListView) summary.findViewById(R.id.pulldown_list);
		assertEquals("3006 ends the loading and drops the footer", 0, list.getFooterViewsCount());

		// The footer is added back without being selectable and clicked once more, now with
		// nothing older than item 1. The list must drop it again and the count must stay at 30.
		list.addFooterView(footer, null, false);
		footer.performClick();
		host.runUntil("3005", () -> list.getFooterViewsCount() == 0);
		assertEquals(30, summary.adapter.getCount());
	}

	@Test
	public void summaryOpensItsArticleAndComesBackRead() {
		ListView list = (ListView) summary.findViewById(R.id.pulldown_list);
		// Position 2 opens row 2's url. The intent must also say the article is not from
		// favourites, where the default of true makes a missing extra fail, and carry the 25 shown
		// urls.
		list.performItemClick(null, 2, 0);
		host.runUntil("the article", () -> host.top() instanceof RssMainbodyActivity);
		Intent intent = host.top().getIntent();
		assertEquals(row(2).url, intent.getStringExtra("RSS_NEWS_URL"));
		assertEquals("101", intent.getStringExtra("SOURCEID"));
		assertFalse(intent.getBooleanExtra("FROMFAV", true));
		assertEquals(25, intent.getStringArrayListExtra("URL_LIST").size());
		// Waiting until the page has loaded before pressing Back makes the read mark come from a
		// finished open.
		host.runUntil("the page", () -> ((RssMainbodyActivity) host.top()).loadingLayout.getVisibility() == android.view.View.GONE);
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("the list again", () -> host.top() == summary);
		// An unreadFlag of "1" marks the row as read once the list is back on top.
		assertEquals("1", row(2).unreadFlag);
	}

	@Test
	public void markAllReadFinishesAndHomesCountDropsToZero() {
		// Menu item 18 marks everything read and must close the list. The stored count for 101 is
		// then 0, and Home must stop showing any all-digit text, which is how its unread counts
		// appear.
		shadowOf(summary).clickMenuItem(18);
		host.runUntil("Home", () -> host.top() == home);
		RssSourceDAO.getInstance().init(home, "rss_source");
		assertEquals(0, ((RssSourceData) RssSourceDAO.getInstance().getSource(101)).localUnreadCount);
		host.runUntil("Home without World's count", () -> AppStart.visibleTexts(home.getWindow().getDecorView()).stream().noneMatch(t -> t.matches("[0-9]+")));
	}

	@Test
	public void markShownReadAndRefresh() {
		RssSourceDAO.getInstance().init(home, "rss_source");
		int unread = ((RssSourceData) RssSourceDAO.getInstance().getSource(101)).localUnreadCount;
		// Menu item 19 marks only the shown page read. The last shown row, 24, turns "1", and the
		// count drops by exactly 25; for example, 30 would become 5.
		shadowOf(summary).clickMenuItem(19);
		assertEquals("1", row(24).unreadFlag);
		assertEquals(unread - 25, ((RssSourceData) RssSourceDAO.getInstance().getSource(101)).localUnreadCount);
		// Menu item 12 refreshes, and it ends when progressContainer is hidden again. Back must
		// still return to Home afterwards.
		shadowOf(summary).clickMenuItem(12);
		host.runUntil("the refresh", () -> summary.progressContainer.getVisibility() == android.view.View.GONE);
		summary.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home", () -> host.top() == home);
	}

	@Test
	public void offlineModeCachesTheListsPages() {
		// Writes the offline flag directly, skipping the settings screen. The next page fetched
		// through the footer must then cache each article as url.hashCode() + ".html", which is
		// checked on the oldest row, 29.
		summary.getSharedPreferences("QQRSS_setting", 0).edit().putInt("RSS_OFFLINE_KEY", 1).commit();
		footer.performClick();
		host.runUntil("cached pages", () -> summary.adapter.getCount() == 30
				&& new File(RssUtil.getStoragePath() + row(29).url.hashCode() + ".html").exists());
	}
}
