/*
 * Drives the settings screen opened from Home's menu through Robolectric, with a running
 * RssServer, one test per behaviour: the picture row, the offline-download row, a removed storage
 * card and low free space. Every test starts from setUp's fresh app, server and Home activity.
 * Helpers open settings through menu item 11, read a row's value text, and pick an item in the
 * dialog a row opens. Results are read back from the screen and from the "QQRSS_setting"
 * preferences.
 */
package com.galrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.TestSupport;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import rssserver.RssServer;

/** Settings from Home's menu: pictures, offline download and the storage card. */
@RunWith(RobolectricTestRunner.class)
public class RssSettingActivityTest {
	private RssServer server;
	private AppStart host;
	private RssHomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		server = TestSupport.startServer();
		start();
	}

	/**
	 * The picture test calls this again to relaunch after clearing preferences, so host and home
	 * are replaced and later helpers work on the new Home.
	 */
	private void start() {
		host = TestSupport.launchToHome();
		home = (RssHomeActivity) host.top();
	}

	@After
	public void tearDown() {
		// The offline test stops the server itself and sets the field to null, so this check keeps
		// tearDown from stopping it a second time.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The cast below relies on the wait, which ends only when the settings screen is the host's
	 * top activity.
	 */
	private RssSettingActivity openSettings() {
		shadowOf(home).clickMenuItem(11);
		host.runUntil("settings", () -> host.top() instanceof RssSettingActivity);
		return (RssSettingActivity) host.top();
	}

	/**
	 * Reads the R.id.date text of a laid-out child view, so the row must be on screen. In these
	 * tests row 0 holds the picture choice and row 1 the offline choice.
	 */
	private static String rowValue(RssSettingActivity settings, int row) {
		ListView list = (ListView) settings.findViewById(R.id.settings);
		return ((TextView) list.getChildAt(row).findViewById(R.id.date)).getText().toString();
	}

	/**
	 * Clicking a row is expected to show an alert dialog, and the item is picked in the latest one
	 * shown. The single host step lets the choice be applied before the caller reads it back. For
	 * example, choose(settings, 1, 1) makes the offline row read "On".
	 */
	private void choose(RssSettingActivity settings, int row, int choice) {
		ListView list = (ListView) settings.findViewById(R.id.settings);
		list.performItemClick(null, row, 0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(choice);
		host.step();
	}

	@Test
	public void pictureChoiceIsSavedUsedAndKeptAfterARestart() {
		RssSettingActivity settings = openSettings();
		assertEquals("Always", rowValue(settings, 0));
		// Choice 0 must store 0 under RSS_DOWNLOAD_IMAGE_KEY, where the -1 default would show that
		// nothing was written, and must make updateDownloadImageFlag() false.
		choose(settings, 0, 0);
		assertEquals(0, settings.getSharedPreferences("QQRSS_setting", 0).getInt("RSS_DOWNLOAD_IMAGE_KEY", -1));
		assertTrue("no pictures are downloaded now", !settings.updateDownloadImageFlag());
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home", () -> host.top() == home);

		// The preferences are wiped before the relaunch, yet the row must still read "Never". So
		// the test requires the choice to survive somewhere other than "QQRSS_setting".
		settings.getSharedPreferences("QQRSS_setting", 0).edit().clear().commit();
		start();
		assertEquals("Never", rowValue(openSettings(), 0));
	}

	@Test
	public void offlineDownloadCachesTheArticlesThatThenOpenWithoutTheServer() {
		RssSettingActivity settings = openSettings();
		// Row 1, item 1 turns offline download on. Leaving settings with it on must then bring up
		// Home's sync panel.
		choose(settings, 1, 1);
		assertEquals("On", rowValue(settings, 1));
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home's sync panel", () -> host.top() == home && home.syncPanel.getVisibility() == View.VISIBLE);
		RssSummaryDAO.getInstance().init(home, "resource_summary");
		// These are the newest 25 stored summaries of source 101, ordered by descending id. The
		// wait below needs a cached file, url.hashCode() + ".html" under the storage path, for
		// every one of them, and also needs the panel hidden.
		List<?> summaries = RssSummaryDAO.getInstance().querySummaries("source_id=?", new String[] { "101" }, "id desc", "25");
		host.runUntil("every page cached and the panel hidden", () -> home.syncPanel.getVisibility() == View.GONE
				&& summaries.stream().allMatch(s -> new File(RssUtil.getStoragePath() + ((RssSummaryData) s).url.hashCode() + ".html").exists()));

		// The server is gone before the article opens, so the "Markets calm" text can only come
		// from the cached page.
		server.stop();
		server = null;
		assertTrue(shadowOf(((RssMainbodyActivity) host.openArticle(home, 0, 2)).webView).getLastLoadDataWithBaseURL().data.contains("Markets calm"));
	}

	@Test
	public void removedCardGreysAndResetsTheOfflineRow() {
		RssSettingActivity settings = openSettings();
		choose(settings, 1, 1);
		// The storage state is set to removed before the broadcast, so the app already sees no
		// card when it handles it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Robolectric hands a manifest receiver only a broadcast without data.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED));
		host.step();
		assertEquals("Off", rowValue(settings, 1));
		ListView list = (ListView) settings.findViewById(R.id.settings);
		// The adapter builds a fresh row-1 view, which must still carry the offline label even
		// though its value was reset to "Off".
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(AppStart.visibleTexts(row).contains(settings.getString(R.string.offline)));
		list.performItemClick(null, 1, 0);
		// Only the dialog from choose() has ever been shown, so clicking row 1 without the card
		// must open no new one.
		assertEquals("no offline dialog without the card", 1, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void lowStorageStopsOfflineDownloadWithDialog400() {
		RssSettingActivity settings = openSettings();
		choose(settings, 1, 1);
		// Registers 100 blocks with 1 free and 1 available on external storage. Going back to Home
		// with offline download on must then show the storage_low dialog and keep the sync panel
		// hidden.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home", () -> host.top() == home);
		assertEquals(home.getString(R.string.storage_low), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, home.syncPanel.getVisibility());
	}
}
