/*
 * Runs the whole app inside Robolectric and keeps its own stack of activity controllers, because a
 * started activity is only recorded and never run by itself. launch prepares storage, permissions
 * and the account-service package, then sets up the launcher activity. Each step advances the main
 * looper by 100 ms and starts or stops the app's services. It also either pushes the activity the
 * top screen started, or pops and destroys a finishing top screen, handing its result to the one
 * below. runUntil repeats step until a condition holds, and homeLoaded and openArticle build on it
 * for the common paths.
 */
package com.galrotec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import accountservice.AccountServiceStandIn;
import rssserver.RssServer;

/**
 * The start: runs the app in its host, Robolectric, against the server stand-in with the sample
 * data, and prints each screen as it appears until Home has loaded its sources. Run it with the
 * README's start command. The host's part is here: the device's storage and permissions, the
 * account-service app installed beside this one, the launcher, the activities and services the
 * screens start, and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * The top of the deque is the screen in front. requestCodes runs in parallel with it, one code
	 * per controller.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final Deque<Integer> requestCodes = new ArrayDeque<Integer>();
	private boolean print;
	/**
	 * Holds the last screen text computed, whether printed or not, so that only changes are
	 * printed.
	 */
	private String shown = "";
	/**
	 * Keyed by component, so a service started again while running is not created twice.
	 */
	private final java.util.Map<ComponentName, ServiceController<? extends Service>> services = new java.util.HashMap<ComponentName, ServiceController<? extends Service>>();
	/**
	 * Remembers the last load reported for each WebView, so each page is finished once rather than
	 * on every step.
	 */
	private final java.util.Map<View, Object> pageLoaded = new java.util.HashMap<View, Object>();

	/** A device with its storage card mounted and the manifest's permissions granted, then the launcher. */
	public static AppStart launch(boolean print) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the card with 100000 blocks, 50000 of them free and 50000 available, so code
		// that asks for free space gets an answer.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.KILL_BACKGROUND_PROCESSES);
		// This runs before the first activity is set up, so any bind made during its creation
		// already resolves.
		installAccountService(app);
		AppStart host = new AppStart();
		host.print = print;
		// A request code of -1 marks the launcher as not started for a result.
		host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		return host;
	}

	/** The separate account-service app, installed with its service bound by the app's intent. */
	private static void installAccountService(Application app) {
		String name = "com.tencent.qphone.base";
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		shadowOf(app.getPackageManager()).installPackage(info);
		// When the app binds with an intent matching this one, it is handed the service's binder.
		Intent bind = new Intent(name).setPackage(name);
		// setupService creates the service, and the binder from its onBind is what every matching
		// bind receives.
		AccountServiceStandIn service = Robolectric.setupService(AccountServiceStandIn.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(name, AccountServiceStandIn.class.getName()), service.onBind(bind));
	}

	private void start(Intent intent, int requestCode) {
		try {
			// Only explicit intents are handled: the class named in the component is loaded and
			// must be an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				// The current screen is paused before the new one is set up, and it is resumed
				// when the new one finishes.
				stack.peek().pause();
			}
			stack.push(Robolectric.buildActivity(type, intent).setup());
			requestCodes.push(requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Runs the main looper, starting the screens that are started and closing those that finish. */
	public void step() {
		// idleFor also moves the looper clock forward 100 ms, so delayed posts due in that window
		// run. A plain idle would not run them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Services are handled after the looper has run, so services started by messages just
		// handled are picked up in the same step.
		runServices();
		Activity top = top();
		if (top == null) {
			return;
		}
		ShadowActivity shadow = shadowOf(top);
		// Taking the next started intent removes it from the queue, so at most one activity starts
		// per step and later intents wait for later steps.
		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		// Only this app's activities are started; an intent for another package, or one without a
		// component, is dropped here.
		if (next != null && next.intent.getComponent() != null
				&& next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
			start(next.intent, next.requestCode);
		} else if (top.isFinishing()) {
			ActivityController<? extends Activity> done = stack.pop();
			int requestCode = requestCodes.pop();
			done.pause().stop().destroy();
			if (!stack.isEmpty()) {
				// A negative code marks a plain start, so the screen below gets no
				// onActivityResult.
				if (requestCode >= 0) {
					// The finished activity's shadow still holds the result code and data it set.
					// done.getIntent() is the intent it was started with.
					shadowOf(top()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
				}
				stack.peek().resume();
			}
		}
		finishPageLoads(top.getWindow().getDecorView());
		printScreen();
	}

	/** Creates the app's services that are started and destroys those that are stopped. */
	private void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Drains every start request queued since the last step. A repeat start of a running
		// service is skipped, so onStartCommand runs once per created service.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())
					&& !services.containsKey(started.getComponent())) {
				try {
					Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
					// startCommand is called with no flags and start id 1.
					services.put(started.getComponent(), Robolectric.buildService(type, started).create().startCommand(0, 1));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null;) {
			ServiceController<? extends Service> service = services.remove(stopped.getComponent());
			if (service != null) {
				service.destroy();
			}
		}
	}

	/** The host's web renderer: a page a WebView was given is reported loaded to its client. */
	private void finishPageLoads(View view) {
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			// The last loadDataWithBaseURL call wins over the last loaded URL when both exist.
			Object load = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL() : web.getLastLoadedUrl();
			// The load is compared by reference with the last one reported, so a new load object
			// is reported even if its content is equal.
			if (load != null && load != pageLoaded.get(view)) {
				pageLoaded.put(view, load);
				web.getWebViewClient().onPageFinished((WebView) view, web.getLastLoadedUrl());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				finishPageLoads(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Steps until the condition holds; fails after 30 s. */
	public void runUntil(String what, BooleanSupplier condition) {
		// Wall-clock time bounds the wait, because each step also moves the looper's own clock
		// forward.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The message names the screen in front and its visible texts, to show where the
				// run stalled.
				throw new AssertionError("timed out waiting for " + what + " on " + top() + " " + (top() == null ? "" : visibleTexts(top().getWindow().getDecorView())));
			}
			step();
			try {
				// The short sleep lets threads outside the looper make progress between steps.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The texts the screen in front shows, as a user reads them. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree, so none of its descendants are
		// collected.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Texts are gathered depth-first in child order, and empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private void printScreen() {
		Activity top = top();
		String screen = top == null ? "(no screen)" : top.getClass().getSimpleName() + " " + visibleTexts(top.getWindow().getDecorView());
		if (print && !screen.equals(shown)) {
			System.out.println(screen);
		}
		shown = screen;
	}

	/** Home has loaded its sources: nothing is loading and its grid or list shows them. */
	public static boolean homeLoaded(Activity top) {
		if (top == null || !top.getClass().getSimpleName().equals("RssHomeActivity")) {
			return false;
		}
		// The grid's last cell opens the channel screen, as the channel test shows, so a count
		// above 1 means at least one source cell is present.
		return top.findViewById(R.id.home_loading).getVisibility() == View.GONE
				&& ((android.widget.AdapterView<?>) top.findViewById(R.id.home_grid)).getCount() > 1;
	}

	/** From Home, opens the source in the grid cell, then the article at the list position, and waits for its page. */
	public Activity openArticle(Activity home, int cell, int position) {
		((android.widget.AdapterView<?>) home.findViewById(R.id.home_grid)).performItemClick(null, cell, 0);
		runUntil("the summary list", () -> top().getClass().getSimpleName().equals("RssSummaryActivity")
				&& ((android.widget.AdapterView<?>) top().findViewById(R.id.pulldown_list)).getCount() > position);
		((android.widget.AdapterView<?>) top().findViewById(R.id.pulldown_list)).performItemClick(null, position, 0);
		// A gone loading view means the article's page has loaded. finishPageLoads supplies the
		// page-finished callback on each step.
		runUntil("the article", () -> top().getClass().getSimpleName().equals("RssMainbodyActivity")
				&& top().findViewById(R.id.loadingview).getVisibility() == View.GONE);
		return top();
	}

	@Test
	public void run() throws Exception {
		RssServer server = new RssServer(new File("stubs/data"), 8080).start();
		try {
			AppStart host = launch(true);
			host.runUntil("Home with its sources", () -> homeLoaded(host.top()));
		} finally {
			server.stop();
		}
	}
}
