/*
 * Tests reading the articles of World, source 101. Setup launches to Home, taps the first grid
 * cell and keeps the resulting summary list; open taps a row there and waits until the article's
 * loading layout is gone. Articles are cached as the storage path plus the url's hashCode plus
 * .html, which page rebuilds to check saves, preloads and deletions, and shownHtml reads the last
 * HTML handed to the WebView. world and stored point the source and summary DAOs at their tables
 * before reading source 101's unread count or a summary's unreadFlag.
 */
package com.galrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.TestSupport;
import com.galrotec.database.RssFavoriteDAO;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.network.http.Apn;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import rssserver.RssServer;

/** Reading World's articles of the sample feed: World 3 (with CSS), 2 and 1, newest first. */
@RunWith(RobolectricTestRunner.class)
public class RssMainbodyActivityTest {
	private RssServer server;
	private AppStart host;
	private RssSummaryActivity summary;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		server = TestSupport.startServer();
		host = TestSupport.launchToHome();
		AdapterView<?> grid = (AdapterView<?>) host.top().findViewById(R.id.home_grid);
		grid.performItemClick(null, 0, 0);
		host.runUntil("the summary list", () -> host.top() instanceof RssSummaryActivity);
		summary = (RssSummaryActivity) host.top();
	}

	@After
	public void tearDown() {
		// The article closes as the user closes it, so its preloads don't run on into the next test.
		if (host != null && host.top() instanceof RssMainbodyActivity) {
			((RssMainbodyActivity) host.top()).finishWithResult();
		}
		if (server != null) {
			server.stop();
		}
	}

	private RssMainbodyActivity open(int position) {
		((ListView) summary.findViewById(R.id.pulldown_list)).performItemClick(null, position, 0);
		host.runUntil("the article", () -> host.top() instanceof RssMainbodyActivity
				&& ((RssMainbodyActivity) host.top()).loadingLayout.getVisibility() == View.GONE);
		return (RssMainbodyActivity) host.top();
	}

	private static File page(String url) {
		// An article url u is cached at getStoragePath() + u.hashCode() + ".html", and a negative
		// hashCode keeps its minus sign in the file name.
		return new File(RssUtil.getStoragePath() + url.hashCode() + ".html");
	}

	private static String shownHtml(RssMainbodyActivity article) {
		return shadowOf(article.webView).getLastLoadDataWithBaseURL().data;
	}

	private RssSourceData world() {
		RssSourceDAO.getInstance().init(summary, "rss_source");
		return (RssSourceData) RssSourceDAO.getInstance().getSource(101);
	}

	private RssSummaryData stored(int id) {
		RssSummaryDAO.getInstance().init(summary, "resource_summary");
		// Summary rows are looked up by their id together with the source id 101, given as a
		// string.
		return (RssSummaryData) RssSummaryDAO.getInstance().findSummary(id, "101");
	}

	@Test
	public void articleIsFetchedSavedShownMarkedReadAndItsNeighboursPreloaded() throws Exception {
		int unread = world().localUnreadCount;
		// Row 1 is the middle article, Rail link opens. Opening it must save the page prefixed
		// with the common.js script tag, set summary 10100002's unreadFlag to "1" and lower
		// World's count by one.
		RssMainbodyActivity article = open(1);
		assertTrue(shownHtml(article).contains("Rail link opens"));
		String saved = new String(Files.readAllBytes(page(article.currentUrl).toPath()));
		assertTrue(saved.startsWith("<script type=\"text/javascript\" src=\"file:///android_asset/common.js\">"));
		assertEquals("1", stored(10100002).unreadFlag);
		assertEquals(unread - 1, world().localUnreadCount);
		// urlList holds the three articles in order, so positions 0 and 2 are the neighbours that
		// must be preloaded to their cache files.
		host.runUntil("both neighbours", () -> page((String) article.urlList.get(0)).exists() && page((String) article.urlList.get(2)).exists());
	}

	@Test
	public void previousAndNextWalkTheListAndStopAtItsEnds() {
		RssMainbodyActivity article = open(1);
		// From the middle article, forward reaches Markets calm at 3/3 with forward disabled; two
		// backs then reach Harbour reopens with back disabled and forward enabled again. Each step
		// lets the buttons update after loading.
		article.findViewById(R.id.forward_button).performClick();
		host.runUntil("the last article", () -> article.loadingLayout.getVisibility() == View.GONE && shownHtml(article).contains("Markets calm"));
		host.step();
		assertEquals("3/3", ((android.widget.TextView) article.findViewById(R.id.page_indicator)).getText().toString());
		assertFalse(article.findViewById(R.id.forward_button).isClickable());
		article.findViewById(R.id.back_button).performClick();
		article.findViewById(R.id.back_button).performClick();
		host.runUntil("the first article", () -> article.loadingLayout.getVisibility() == View.GONE && shownHtml(article).contains("Harbour reopens"));
		host.step();
		assertFalse(article.findViewById(R.id.back_button).isClickable());
		assertTrue(article.findViewById(R.id.forward_button).isClickable());
	}

	@Test
	public void favoriteIsSavedOnceAndMarkUnreadRaisesTheCount() {
		RssMainbodyActivity article = open(1);
		// Saving twice stores only one favorite. Item 24 then marks the article unread, which sets
		// unreadFlag back to "0" and raises the count by one.
		shadowOf(article).clickMenuItem(23);
		shadowOf(article).clickMenuItem(23);
		RssFavoriteDAO.getInstance().init(article, "rss_favorite");
		assertEquals(1, RssFavoriteDAO.getInstance().countFavorites());
		assertEquals(article.getString(R.string.is_new), ShadowToast.getTextOfLatestToast());
		int unread = world().localUnreadCount;
		shadowOf(article).clickMenuItem(24);
		assertEquals("0", stored(10100002).unreadFlag);
		assertEquals(unread + 1, world().localUnreadCount);
	}

	@Test
	public void pageLinksStayInTheArticleAndOthersGoToTheBrowser() {
		RssMainbodyActivity article = open(1);
		WebView web = article.webView;
		// A link with type=page stays in the WebView and becomes currentUrl, while any other
		// address is overridden and sent to the browser as ACTION_VIEW.
		String next = "http://rss-server.example:8080/pages/101-1.html?type=page";
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, article.currentUrl);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/"));
		Intent browser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
	}

	@Test
	public void cssIsFetchedWithItsPictureAndThePageShownAgain() throws Exception {
		RssMainbodyActivity article = open(0);
		// Row 0 is World 3, whose CSS is stored under css/ and named by its address's hashCode.
		// The page is shown again pointing at that file, and the stored CSS points its picture at
		// the cached copy under qqrss/.
		String css = "http://rss-server.example:8080/pages/article.css?url=css";
		File cssFile = new File(RssUtil.getStoragePath() + "css/" + css.hashCode() + ".css");
		host.runUntil("the CSS", () -> cssFile.exists() && shownHtml(article).contains("css/" + css.hashCode() + ".css"));
		String saved = new String(Files.readAllBytes(cssFile.toPath()));
		assertTrue("its picture points at the stored copy", saved.contains("qqrss/" + "http://rss-server.example:8080/img/101.png".hashCode()));
	}

	@Test
	public void pictureViewerShowsZoomsAndReturns() throws Exception {
		RssMainbodyActivity article = open(1);
		// The page script's bridge is fetched by its registered name, and clickOnAndroid is
		// invoked by reflection with the semicolon-separated picture list and index 1.
		Object bridge = shadowOf(article.webView).getJavascriptInterface("MainbodyWebView");
		String pictures = "http://rss-server.example:8080/img/101-2.png?type=image&w=480;http://rss-server.example:8080/img/101-1.png?type=image&w=480";
		bridge.getClass().getMethod("clickOnAndroid", String.class, int.class).invoke(bridge, pictures, 1);
		host.runUntil("the picture viewer", () -> host.top() instanceof RssViewImageActivity);
		RssViewImageActivity viewer = (RssViewImageActivity) host.top();
		assertEquals("1/2", ((android.widget.TextView) viewer.findViewById(R.id.PageId)).getText().toString());
		// Zoom out followed by Topleft moves on to the second picture, shown as 2/2.
		viewer.findViewById(R.id.Zoomoutbotton).performClick();
		viewer.findViewById(R.id.Topleftbotton).performClick();
		host.runUntil("the second picture", () -> "2/2".equals(((android.widget.TextView) viewer.findViewById(R.id.PageId)).getText().toString()));
		// The 24-pixel picture is narrower than the screen, so it shows at its own size, not at the first one's zoom.
		ImageView image = (ImageView) viewer.findViewById(R.id.BigImgId);
		host.runUntil("the second picture at its own size", () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 24);
		// The source page keeps the case of its address.
		shadowOf(viewer).clickMenuItem(28);
		assertEquals(Uri.parse("http://rss-server.example:8080/pages/101-2.html?src=Feed"), shadowOf(viewer).getNextStartedActivity().getData());
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("the article again", () -> host.top() == article);
	}

	@Test
	public void pictureAddressWithAPlusIsPointedAtItsStoredCopy() throws Exception {
		File data = TestSupport.copyData();
		// The plus sign in this picture address must not stop the rewrite. The page is replaced in
		// a data copy, the server is restarted on that copy, and row 2's cached page is deleted so
		// it is fetched again; the original quoted address must then be gone from the shown HTML.
		String picture = "http://rss-server.example:8080/img/101-1.png?type=image&w=320&alt=Markets+calm";
		Files.write(new File(data, "pages/101-1.html").toPath(), ("<html><body><h1>Markets calm</h1><p><img src=\"" + picture + "\" /></p></body></html>").getBytes());
		server.stop();
		server = TestSupport.startServer(data);
		host.step();
		page(((RssSummaryData) summary.adapter.items.get(2)).url).delete();
		RssMainbodyActivity article = open(2);
		assertTrue(shownHtml(article).contains("Markets calm"));
		assertFalse(shownHtml(article).contains("\"" + picture + "\""));
	}

	@Test
	public void articleOnAMobileNetworkGoesThroughItsProxyOnTheProxysPort() {
		// The stand-in also answers requests sent to it as a proxy, so it is the mobile network's proxy here.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8080");
		try {
			ConnectivityManager cm = (ConnectivityManager) summary.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Reporting a connected mobile network and broadcasting the change sends requests
			// through the proxy set above, and the deleted page being stored again shows that the
			// fetch got through.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			summary.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			host.step();
			File stored = page(((RssSummaryData) summary.adapter.items.get(2)).url);
			stored.delete();
			RssMainbodyActivity article = open(2);
			assertTrue(shownHtml(article).contains("Markets calm"));
			assertTrue(stored.exists());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			// These are cleared in finally so later tests do not inherit the proxy setting, even
			// when this test fails.
			Apn.useProxy = false;
		}
	}

	@Test
	public void uncachedArticleWithTheServerDownShowsTheFailure() {
		// With the server stopped and row 2's cache deleted, opening that row can only fail, and
		// the netempty toast must appear.
		server.stop();
		server = null;
		host.step();
		page(((RssSummaryData) summary.adapter.items.get(2)).url).delete();
		((ListView) summary.findViewById(R.id.pulldown_list)).performItemClick(null, 2, 0);
		host.runUntil("the failure", () -> summary.getString(R.string.netempty).equals(ShadowToast.getTextOfLatestToast()));
	}
}
