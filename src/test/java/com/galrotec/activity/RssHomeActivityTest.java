/*
 * Checks Home from a cold start, with each test pointing a local RSS server at its own data
 * directory through startHome, which launches the app and waits until Home lists its sources.
 * Tests then drive Home's options menu by item id, edit mode, the update offer and download, exit,
 * help and about, connectivity broadcasts and a failed refresh. startHome sets the server field,
 * and a test that stops the server itself leaves the field null, so tearDown stops it at most
 * once.
 */
package com.galrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.RssContant;
import com.galrotec.TestSupport;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rssserver.RssServer;

/** Home's jobs, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RssHomeActivityTest {
	private RssServer server;
	private AppStart host;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * This replaces the server field, so a test calls it only once, and the data directory must be
	 * prepared before the call because the server serves from it.
	 */
	private RssHomeActivity startHome(File data) throws Exception {
		server = TestSupport.startServer(data);
		host = AppStart.launch(false);
		host.runUntil("Home with its sources", () -> AppStart.homeLoaded(host.top()));
		return (RssHomeActivity) host.top();
	}

	private static boolean shows(RssHomeActivity home, String text) {
		// Searches every text shown under Home's decor view, so a number such as 30 matches
		// whichever view displays it.
		return AppStart.visibleTexts(home.getWindow().getDecorView()).contains(text);
	}

	@Test
	public void startShowsTheSubscribedSourcesWithTheServersCountsAndRefreshKeepsThem() throws Exception {
		File data = TestSupport.copyData();
		// Source 101 in group 1-News gets a feed named World with 30 items, which is the unread
		// count Home must show and the refresh must keep.
		TestSupport.writeFeed(data, "groups/1-News/101.xml", "World", 30);
		RssHomeActivity home = startHome(data);
		host.runUntil("the server's 30 unread", () -> shows(home, "World") && shows(home, "30"));
		shadowOf(home).clickMenuItem(12);
		host.runUntil("the refresh", () -> home.loadingPanel.getVisibility() == View.GONE);
		// The DAO is pointed at the rss_source table before reading, then the stored
		// localUnreadCount of row 101 is checked after the refresh.
		RssSourceDAO.getInstance().init(home, "rss_source");
		assertEquals(30, ((RssSourceData) RssSourceDAO.getInstance().getSource(101)).localUnreadCount);
	}

	@Test
	public void viewStyleSwitchesBetweenGridAndList() throws Exception {
		RssHomeActivity home = startHome(new File("stubs/data"));
		// Item 13 toggles the view style, and the step lets the switch reach the views before
		// their visibility is read.
		shadowOf(home).clickMenuItem(13);
		host.step();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_list).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_grid).getVisibility());
		// With the list's "+ Add" row in focus, back passes through and only the centre key opens the channels.
		home.footerView.setFocusable(true);
		assertTrue(home.footerView.requestFocus());
		// False means the footer did not consume back, and no activity was started for it.
		assertFalse(home.footerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		home.footerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(RssChannelActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(home).clickMenuItem(13);
		host.step();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_grid).getVisibility());
	}

	@Test
	public void editModeUnsubscribesASourceAndBackLeavesIt() throws Exception {
		RssHomeActivity home = startHome(new File("stubs/data"));
		home.findViewById(R.id.home_edit_button).performClick();
		assertFalse(home.normalMode);
		// Back in edit mode only leaves edit mode; nothing is deleted.
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(home.normalMode);
		home.findViewById(R.id.home_edit_button).performClick();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.home_grid);
		// Deleting the only source sets its checkFlag to "0" rather than removing the row, and the
		// emptied adapter ends edit mode.
		home.adapter.getView(0, null, grid).findViewById(R.id.cell_delete_area).performClick();
		RssSourceDAO.getInstance().init(home, "rss_source");
		assertEquals("0", ((RssSourceData) RssSourceDAO.getInstance().getSource(101)).checkFlag);
		assertEquals("the last source is gone, so edit mode ends", 0, home.adapter.sources.size());
		assertTrue(home.normalMode);
	}

	@Test
	public void offeredUpdateCancelledOnceIsDownloadedAgainAndHandedToTheInstaller() throws Exception {
		Path data = TestSupport.copyData().toPath();
		// The catalog offers a non-forced update to 2.0 whose APK is not yet in the data
		// directory, so the first download fails.
		Files.write(data.resolve("catalog.properties"), "version=1\nsubscribed=101\nupdate.notice=2.0\nupdate.forced=false\nupdate.apk=RssReader.apk\n".getBytes());

		RssHomeActivity home = startHome(data.toFile());
		// The same offer dialog is shown again on each later check, so this one reference is
		// reused for every round.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("dialog 503 offers the update", offer);
		// The APK is not there yet: the server's 404 closes the progress and says the download failed.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil("dialog 506", () -> "程序更新失败，无法继续".equals(String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(home.progressDialog.isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// 19,000 bytes used to end in fewer than 100 reads, and the prompt never came.
		Files.write(data.resolve("RssReader.apk"), new byte[19000]);
		// A picture arriving during the check would close its wait dialog, which reads as cancelled.
		host.runUntil("World's headline picture", () -> new File(RssUtil.getStoragePath()
				+ "http://rss-server.example:8080/img/101-3.png".hashCode()).exists());
		host.step();
		// Item 26 runs the update check by hand.
		shadowOf(home).clickMenuItem(26);
		host.runUntil("the offer again", () -> offer.isShowing());
		// Cancelled at once: progress already queued finds no dialog, and the next download starts anew.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		home.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.step();
		shadowOf(home).clickMenuItem(26);
		host.runUntil("the offer once more", () -> offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil("the install prompt", () -> "下载完成，立即安装？".equals(String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The whole 19,000-byte file must be stored, and the positive answer must start an install
		// intent typed as an APK.
		assertEquals(19000, new File(RssUtil.getStoragePath() + "RssReader.apk").length());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void exitRunsTheLaunchScreensLogoutPath() throws Exception {
		RssHomeActivity home = startHome(new File("stubs/data"));
		// Item 16 asks to exit. Confirming finishes Home, then the launch screen finishes too and
		// leaves RssContant.currentHandle null.
		shadowOf(home).clickMenuItem(16);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(home.isFinishing());
		host.runUntil("the launch screen's logout", () -> host.top() instanceof RssLanchActivity && host.top().isFinishing());
		assertNull(RssContant.currentHandle);
	}

	@Test
	public void helpAboutAndFeedbackOpen() throws Exception {
		RssHomeActivity home = startHome(new File("stubs/data"));
		// Items 15 and 27 open screens showing help_text and about_text, and item 25 starts an
		// ACTION_VIEW intent. The about screen is not closed first, because the menu is clicked
		// through Home's shadow.
		shadowOf(home).clickMenuItem(15);
		host.step();
		assertTrue(AppStart.visibleTexts(host.top().getWindow().getDecorView()).contains(home.getString(R.string.help_text)));
		host.top().finish();
		host.runUntil("Home", () -> host.top() == home);
		shadowOf(home).clickMenuItem(27);
		host.step();
		assertTrue(AppStart.visibleTexts(host.top().getWindow().getDecorView()).contains(home.getString(R.string.about_text)));
		shadowOf(home).clickMenuItem(25);
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void explicitUpdateCheckSaysThereIsNone() throws Exception {
		RssHomeActivity home = startHome(new File("stubs/data"));
		// A picture arriving during the check would close its wait dialog, which reads as cancelled.
		host.runUntil("World's headline picture", () -> new File(RssUtil.getStoragePath()
				+ "http://rss-server.example:8080/img/101-3.png".hashCode()).exists());
		host.step();
		shadowOf(home).clickMenuItem(26);
		// The check must end in a dialog whose message is update_latest.
		host.runUntil("dialog 502", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& home.getString(R.string.update_latest).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void networkChangesReachTheRequestsThroughTheService() throws Exception {
		RssHomeActivity home = startHome(new File("stubs/data"));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Clearing the active network and broadcasting the connectivity change must leave
		// Apn.apnAvailable false after one step.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		host.step();
		assertFalse(com.galrotec.network.http.Apn.apnAvailable);
	}

	@Test
	public void failedRefreshShowsTheNetworkToastOnce() throws Exception {
		RssHomeActivity home = startHome(new File("stubs/data"));
		server.stop();
		// The field is nulled so tearDown does not stop the server a second time.
		server = null;
		int toasts = ShadowToast.shownToastCount();
		shadowOf(home).clickMenuItem(12);
		host.runUntil("both failures", () -> home.loadingPanel.getVisibility() == View.GONE);
		// Both requests fail, and a further second of wall-clock time lets any late failure show;
		// even so, only one network_error toast may appear.
		long end = System.currentTimeMillis() + 1000;
		host.runUntil("any late failure", () -> System.currentTimeMillis() > end);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
