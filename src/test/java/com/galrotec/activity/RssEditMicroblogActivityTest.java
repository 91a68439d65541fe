/*
 * Opens the microblog edit screen directly with a title and a URL extra, sends without a signed-in
 * account and follows the screens that result. After setUp has brought the app to Home, the test
 * builds each activity itself with Robolectric instead of through AppStart's stack. It checks the
 * intent each click starts and feeds that intent to the next screen: edit, then sign-in type
 * selection, then login.
 */
package com.galrotec.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rssserver.RssServer;

/** The edit screens that nothing opens, started with their extras as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class RssEditMicroblogActivityTest {
	private RssServer server;
	private AppStart host;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		server = TestSupport.startServer();
		host = AppStart.launch(false);
		// Waiting for Home first means the app's start-up has finished before the edit screen is
		// opened.
		host.runUntil("Home", () -> AppStart.homeLoaded(host.top()));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sendWithoutAnAccountOffersToSignIn() {
		Intent edit = new Intent(host.top(), RssEditMicroblogActivity.class)
				.putExtra("microblogtitle", "Harbour reopens").putExtra("microblogurl", " http://rss-server.example:8080/pages/101-3.html");
		// This activity is built outside the host's stack, so the host's step neither pauses nor
		// pops it.
		ActivityController<RssEditMicroblogActivity> controller = Robolectric.buildActivity(RssEditMicroblogActivity.class, edit).setup();
		RssEditMicroblogActivity screen = controller.get();
		screen.findViewById(R.id.irssmicroblogtransfereditsend).performClick();
		// The click only records the start, so the test takes the intent and sets up the next
		// screen itself.
		Intent choose = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(RssSelectLoginTypeActivity.class.getName(), choose.getComponent().getClassName());

		RssSelectLoginTypeActivity select = Robolectric.buildActivity(RssSelectLoginTypeActivity.class, choose).setup().get();
		((android.view.ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent login = org.robolectric.Shadows.shadowOf(select).getNextStartedActivity();
		assertEquals(RssLoginActivity.class.getName(), login.getComponent().getClassName());

	}
}
