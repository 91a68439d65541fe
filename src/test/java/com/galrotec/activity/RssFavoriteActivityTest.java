/*
 * Drives the favorites screen from a fresh app. Setup opens an article from Home and saves it with
 * menu item 23, moves forward to the next article and saves that too, then backs out through the
 * summary list to Home and opens favorites. Every test therefore starts with exactly two favorites
 * on the shared favorites activity, and tearDown stops the server that setUp started.
 */
package com.galrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.TestSupport;
import com.galrotec.database.RssFavoriteDAO;
import com.galrotec.database.RssFavoriteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import rssserver.RssServer;

/** Favorites saved from two articles, then browsed, opened, deleted and cleared. */
@RunWith(RobolectricTestRunner.class)
public class RssFavoriteActivityTest {
	private RssServer server;
	private AppStart host;
	private RssHomeActivity home;
	private RssFavoriteActivity favorites;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		server = TestSupport.startServer();
		host = TestSupport.launchToHome();
		home = (RssHomeActivity) host.top();
		RssMainbodyActivity article = (RssMainbodyActivity) host.openArticle(home, 0, 0);
		shadowOf(article).clickMenuItem(23);
		article.findViewById(R.id.forward_button).performClick();
		// Waiting for the loading layout to go GONE means the second save acts on the article the
		// forward button loaded, not on the first one again.
		host.runUntil("the next article", () -> article.loadingLayout.getVisibility() == View.GONE);
		shadowOf(article).clickMenuItem(23);
		article.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Two backs are needed: the article returns to the summary list, and only that list's back
		// reaches Home.
		host.runUntil("the summary list", () -> host.top() instanceof RssSummaryActivity);
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home", () -> host.top() == home);
		home.findViewById(R.id.home_favorite_button).performClick();
		host.runUntil("favorites", () -> host.top() instanceof RssFavoriteActivity);
		favorites = (RssFavoriteActivity) host.top();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void favoriteOpensItsArticle() {
		assertEquals(2, favorites.favoriteAdapter.getCount());
		// Row 1 is the second favorite, so its article must get the FROMFAV flag, that favorite's
		// URL and a URL_LIST of both favorites.
		favorites.listView.performItemClick(null, 1, 0);
		host.runUntil("the article", () -> host.top() instanceof RssMainbodyActivity);
		assertTrue(host.top().getIntent().getBooleanExtra("FROMFAV", false));
		assertEquals(favorites.favoriteAdapter.items.get(1).url, host.top().getIntent().getStringExtra("RSS_NEWS_URL"));
		assertEquals(2, host.top().getIntent().getStringArrayListExtra("URL_LIST").size());
	}

	@Test
	public void editModeDeletesOneAndClearingEmptiesThemAll() {
		favorites.findViewById(R.id.FavEditableId).performClick();
		assertTrue(!favorites.browseMode);
		// The row view is built straight from the adapter in edit mode, and the DAO is pointed at
		// rss_favorite again before counting the stored rows.
		favorites.favoriteAdapter.getView(0, null, favorites.listView).findViewById(R.id.favorite_delete).performClick();
		RssFavoriteDAO.getInstance().init(favorites, "rss_favorite");
		assertEquals(1, RssFavoriteDAO.getInstance().countFavorites());
		// Clearing takes effect only after the confirmation's positive button and an idle loop;
		// then the empty-state view replaces the list.
		shadowOf(favorites).clickMenuItem(30);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(0, RssFavoriteDAO.getInstance().countFavorites());
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.NoneFavoriteId).getVisibility());
		assertEquals(View.GONE, favorites.listView.getVisibility());
	}

	@Test
	public void backReturnsToHome() {
		favorites.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home", () -> host.top() == home);
	}

	@Test
	public void favoritesWithoutAnAddressAreLeftOutOfTheArticleList() {
		RssFavoriteData blank = favorites.favoriteAdapter.items.get(0);
		// Only the in-memory item is blanked, so the two favorites give a URL_LIST of 1: entries
		// with an empty url are skipped.
		blank.url = "";
		favorites.listView.performItemClick(null, 1, 0);
		host.runUntil("the article", () -> host.top() instanceof RssMainbodyActivity);
		assertEquals(1, host.top().getIntent().getStringArrayListExtra("URL_LIST").size());
	}
}
