/*
 * Resets the app's static state between Robolectric tests and supplies shared test helpers.
 * freshApp clears what outlives one test in the same JVM: the database instance, the storage
 * folder, login and handle references, queued requests and the network clients. Private fields are
 * reached by reflection. reply, copyData and writeFeed build inputs, and startServer and
 * launchToHome start the server and the app. await and RecordingHandle let a test wait for a given
 * message on the main looper.
 */
package com.galrotec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.galrotec.activity.RssHandle;
import com.qq.jce.wup.TafUniPacket;

import rssserver.RssServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: a fresh database, server replies, and a handle that keeps its messages. */
public class TestSupport {

	/** A new device for the app: no open database, no session, no requests left from a test before. */
	public static void freshApp() throws Exception {
		freshDatabase();
		// The path is recomputed from the current environment's external storage directory instead
		// of keeping a value from an earlier test.
		RssContant.SD_CARD_PATH = android.os.Environment.getExternalStorageDirectory().getPath() + "/qqrss/";
		deleteFiles(new File(RssContant.SD_CARD_PATH));
		RssContant.loggedIn = false;
		RssContant.currentHandle = null;
		RssContant.mainHandle = null;
		// This private static queue is cleared so that requests queued in one test do not carry
		// into the next.
		Field pending = Class.forName("com.galrotec.datamodel.RssBaseData").getDeclaredField("pendingRequests");
		pending.setAccessible(true);
		((java.util.Vector) pending.get(null)).clear();
		com.galrotec.command.RssNetCMD.shutdownExecutor();
		com.galrotec.command.RssImageDownloadCMD.stopClient();
		com.galrotec.command.RssOfflineCMD.stopClient();
	}

	private static void deleteFiles(File file) {
		File[] files = file.listFiles();
		// Children are deleted before their folder, because File.delete fails on a directory that
		// is not empty.
		for (int i = 0; files != null && i < files.length; i++) {
			deleteFiles(files[i]);
		}
		// The root is deleted as well. A missing path is harmless, since listFiles then returns
		// null and delete just returns false.
		file.delete();
	}

	/** Forgets the open database, so the next DAO init opens this test's own. */
	public static void freshDatabase() throws Exception {
		Field instance = Class.forName("com.galrotec.database.DataBase").getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * The body is stored under "res" only when one is given, so a null body yields a reply with a
	 * result code and no body.
	 */
	public static byte[] reply(int resultCode, Object res) {
		TafUniPacket packet = new TafUniPacket();
		packet.setTafResultCode(resultCode);
		if (res != null) {
			packet.put("res", res);
		}
		return packet.encode();
	}

	/** Runs the main looper until the handle has received the message, for at most ten seconds. */
	public static Message await(RecordingHandle handle, int what) throws InterruptedException {
		// Up to 200 rounds with a 50 ms sleep each give the ten seconds. idle runs only what is
		// already due and does not move the clock.
		for (int i = 0; i < 200; i++) {
			idle();
			for (Message m : handle.messages) {
				if (m.what == what) {
					return m;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message " + what + " in " + handle.whats());
	}

	/** A copy of the sample data that a test may change. */
	public static File copyData() throws java.io.IOException {
		java.nio.file.Path from = java.nio.file.Paths.get("stubs/data");
		java.nio.file.Path data = java.nio.file.Files.createTempDirectory("data");
		// Files.walk visits a directory before its contents, so each folder exists before its
		// files are copied into it.
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
			for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
				java.nio.file.Path to = data.resolve(from.relativize(file).toString());
				if (java.nio.file.Files.isDirectory(file)) {
					java.nio.file.Files.createDirectories(to);
				} else {
					java.nio.file.Files.copy(file, to);
				}
			}
		}
		return data.toFile();
	}

	/** Writes a feed of the given number of items, each linking to the sample page 101-1. */
	public static void writeFeed(File data, String path, String title, int items) throws java.io.IOException {
		StringBuilder xml = new StringBuilder("<rss version=\"2.0\"><channel><title>" + title + "</title><link>http://rss-server.example:8080/</link><description>-</description>");
		// Items are written highest number first; with 3 items the feed lists Item 3, Item 2, Item
		// 1. Each item's link and image differ only in ?n=, so every item has its own URLs.
		for (int i = items; i >= 1; i--) {
			xml.append("<item><title>Item " + i + "</title><link>http://rss-server.example:8080/pages/101-1.html?n=" + i
					+ "</link><description>Text " + i + "</description><pubDate>Tue, 01 Dec 2026 08:00:00 +0000</pubDate>"
					+ "<enclosure url=\"http://rss-server.example:8080/img/101-1.png?n=" + i + "\"/></item>");
		}
		// Files.write replaces any existing file at that path, and its parent folder must already
		// exist.
		java.nio.file.Files.write(new File(data, path).toPath(), xml.append("</channel></rss>").toString().getBytes("UTF-8"));
	}

	/** The server stand-in with the sample data, on the app's server address. */
	public static RssServer startServer() throws Exception {
		return startServer(new File("stubs/data"));
	}

	public static RssServer startServer(File data) throws Exception {
		return new RssServer(data, 8080).start();
	}

	/** Starts the app and waits for Home with the sample World's three summaries stored. */
	public static AppStart launchToHome() {
		AppStart host = AppStart.launch(false);
		host.runUntil("Home with World's summaries", () -> AppStart.homeLoaded(host.top())
				&& com.galrotec.database.RssSummaryDAO.getInstance().maxIdOfSource("101") == 10100003);
		return host;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static class RecordingHandle extends RssHandle {
		public final List<Message> messages = new ArrayList<Message>();

		public RecordingHandle() {
			super(1);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, because the looper recycles the original message
			// after handleMessage returns.
			messages.add(Message.obtain(msg));
		}

		public List<Integer> whats() {
			// Idles first, so messages posted but not yet handled are included.
			idle();
			List<Integer> whats = new ArrayList<Integer>();
			for (Message m : messages) {
				whats.add(m.what);
			}
			return whats;
		}
	}
}
