/*
 * Covers signing in, signing out and forwarding. Setup reaches Home and opens settings with menu
 * item 11, then keeps that screen, whose row at position 2 both opens the login screen and shows
 * the bound account. submit fills the account and password, taps submit and steps once; signIn
 * also waits until settings is back on top with the account at the end of that row. In these tests
 * the account decides the server's answer: 12345678 with secret signs in, 87654321 with secret2
 * asks for a verify code, and a wrong password is refused.
 */
package com.galrotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotec.AppStart;
import com.galrotec.R;
import com.galrotec.TestSupport;
import com.galrotec.datamodel.RssForwardMicroData;
import com.galrotec.net.MicroMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rssserver.RssServer;

/** Signing in and forwarding through the account-service stand-in, from settings and the article menu. */
@RunWith(RobolectricTestRunner.class)
public class RssLoginActivityTest {
	private RssServer server;
	private AppStart host;
	private RssHomeActivity home;
	private RssSettingActivity settings;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		server = TestSupport.startServer();
		host = TestSupport.launchToHome();
		home = (RssHomeActivity) host.top();
		shadowOf(home).clickMenuItem(11);
		host.runUntil("settings", () -> host.top() instanceof RssSettingActivity);
		settings = (RssSettingActivity) host.top();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private RssLoginActivity openAccount() {
		((ListView) settings.findViewById(R.id.settings)).performItemClick(null, 2, 0);
		host.runUntil("the login screen", () -> host.top() instanceof RssLoginActivity);
		return (RssLoginActivity) host.top();
	}

	private void submit(RssLoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_name_text_input)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd_text_input)).setText(password);
		login.findViewById(R.id.login_submit_button).performClick();
		host.step();
	}

	private String accountRow() {
		// getChildAt(2) matches position 2 only while the settings list is unscrolled, and the
		// row's date view carries the account text.
		return ((TextView) ((ListView) settings.findViewById(R.id.settings)).getChildAt(2).findViewById(R.id.date)).getText().toString();
	}

	private void signIn(String account, String password) {
		submit(openAccount(), account, password);
		host.runUntil("settings with the account", () -> host.top() == settings && accountRow().endsWith(account));
	}

	@Test
	public void inputIsCheckedBeforeSigningIn() {
		RssLoginActivity login = openAccount();
		// The checks run in order and each gives its own toast: empty account, empty password, a
		// malformed account such as 12ab, and finally no network.
		submit(login, "", "secret");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		submit(login, "12345678", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		submit(login, "12ab", "secret");
		assertEquals("请输入正确的账号，账号不能小于5并且必须为数字", ShadowToast.getTextOfLatestToast());
		// The network is removed only now, so that valid input reaches the connection check and
		// the fourth toast is the connection failure.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submit(login, "12345678", "secret");
		assertEquals("联网失败,请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheAlertAndClearsThePassword() {
		RssLoginActivity login = openAccount();
		submit(login, "12345678", "wrong");
		host.runUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("登录失败"));
		// A refused sign-in clears the password held by the RssForwardMicroData instance.
		assertEquals("", RssForwardMicroData.getInstance().getPassword());
	}

	@Test
	public void verifyCodeAccountSignsInAfterTheCodeAndLogsOut() {
		RssLoginActivity login = openAccount();
		submit(login, "87654321", "secret2");
		View verifyForm = login.findViewById(R.id.verify_form_view);
		host.runUntil("the verify picture", () -> verifyForm.getVisibility() == View.VISIBLE);
		assertNotNull(((BitmapDrawable) ((ImageView) login.findViewById(R.id.verify_pic)).getDrawable()).getBitmap());
		// Cancelling the verify step shows the login form again, and submitting again brings the
		// picture back.
		login.findViewById(R.id.cancel_verify_button).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form_view).getVisibility());
		submit(login, "87654321", "secret2");
		host.runUntil("the verify picture again", () -> verifyForm.getVisibility() == View.VISIBLE);
		// The picture is refreshed before the code is entered, and sending the code completes the
		// sign-in and returns to settings.
		login.findViewById(R.id.verify_pic_refresh).performClick();
		((EditText) login.findViewById(R.id.verify_text_input)).setText("4711");
		login.findViewById(R.id.send_verify_button).performClick();
		host.runUntil("settings with the account", () -> host.top() == settings && accountRow().endsWith("87654321"));

		RssLoginActivity bound = openAccount();
		// Logout asks for confirmation inside processDialog; once confirmed, the row shows
		// account_desc instead of the account.
		bound.findViewById(R.id.logout_submit_button).performClick();
		bound.processDialog.findViewById(R.id.logout_confirm_button).performClick();
		host.runUntil("settings without the account", () -> host.top() == settings && accountRow().equals(settings.getString(R.string.account_desc)));
	}

	private RssMainbodyActivity openArticle() {
		// Articles are opened from Home, so settings is left first.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.runUntil("Home", () -> host.top() == home);
		return (RssMainbodyActivity) host.openArticle(home, 0, 0);
	}

	@Test
	public void forwardIsSentAndTheRefusedLicenceGivesTheFailureMessage() {
		signIn("12345678", "secret");
		RssMainbodyActivity article = openArticle();
		// Item 29 forwards the article; the forward is sent but the licence is refused, which
		// gives the failure toast.
		shadowOf(article).clickMenuItem(29);
		host.runUntil("the post's answer", () -> "转播失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signedInScreensWaitForTheServicesAnswer() {
		signIn("12345678", "secret");
		// The account screen of a signed-in account shows the sign-in form when the service says it is not signed in.
		RssLoginActivity bound = openAccount();
		// The message goes straight to the screen's handler, and one step processes it.
		bound.handle.sendEmptyMessage(10017);
		host.step();
		assertEquals(View.VISIBLE, bound.findViewById(R.id.login_form_view).getVisibility());
		bound.finishWithResult();
		host.runUntil("settings", () -> host.top() == settings);

		// The edit screen stays open until the post's answer, and the refused licence leaves the text to send again.
		Intent intent = new Intent(settings, RssEditMicroblogActivity.class)
				.putExtra("microblogtitle", "Harbour reopens").putExtra("microblogurl", " http://rss-server.example:8080/pages/101-3.html");
		// The edit screen is built directly with Robolectric from title and URL extras, outside
		// the host. It must stay open both while the post is sent and after the refusal, with its
		// progress dialog closed.
		RssEditMicroblogActivity edit = Robolectric.buildActivity(RssEditMicroblogActivity.class, intent).setup().get();
		edit.findViewById(R.id.irssmicroblogtransfereditsend).performClick();
		assertFalse(edit.isFinishing());
		host.runUntil("the post's answer", () -> "转播失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertFalse(edit.progressDialog.isShowing());
	}

	@Test
	public void postsWaitingForSignInDoNotHoldUpTheScreen() throws Exception {
		RssForwardMicroData forward = RssForwardMicroData.getInstance();
		// The shared instance is reset first and last, so its queue neither starts with nor leaves
		// behind posts from other tests.
		forward.reset();
		MicroMessage post = new MicroMessage();
		post.setKey("Harbour reopens");
		post.setValue(" http://rss-server.example:8080/pages/101-3.html");
		forward.enqueueMessage(post);
		// After the first post has had 200 ms to be taken up, two more enqueues must return within
		// 500 ms, so enqueueing does not wait for a sign-in.
		Thread.sleep(200);
		long start = System.currentTimeMillis();
		forward.enqueueMessage(post);
		forward.enqueueMessage(post);
		assertTrue(System.currentTimeMillis() - start < 500);
		forward.reset();
	}

	@Test
	public void postFromAnAccountNotSignedInAnswers2001() throws Exception {
		signIn("12345678", "secret");
		RssMainbodyActivity article = openArticle();
		// The service forgets the account while the app still holds it. The post triggered by
		// handler message 607 is then answered as not signed in and ends in the failure toast with
		// the loading layout hidden.
		RssForwardMicroData.getInstance().getServiceHelper().removeUser("12345678");
		article.handle.sendEmptyMessage(607);
		host.runUntil("the not-signed-in answer", () -> "转播失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, article.loadingLayout.getVisibility());
	}
}
