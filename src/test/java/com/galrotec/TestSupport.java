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
		RssContant.SD_CARD_PATH = android.os.Environment.getExternalStorageDirectory().getPath() + "/qqrss/";
		RssContant.loggedIn = false;
		RssContant.currentHandle = null;
		RssContant.mainHandle = null;
		Field pending = Class.forName("com.galrotec.datamodel.RssBaseData").getDeclaredField("pendingRequests");
		pending.setAccessible(true);
		((java.util.Vector) pending.get(null)).clear();
		com.galrotec.command.RssNetCMD.shutdownExecutor();
	}

	/** Forgets the open database, so the next DAO init opens this test's own. */
	public static void freshDatabase() throws Exception {
		Field instance = Class.forName("com.galrotec.database.DataBase").getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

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

	/** The server stand-in with the sample data, on the app's server address. */
	public static RssServer startServer() throws Exception {
		return startServer(new File("stubs/data"));
	}

	public static RssServer startServer(File data) throws Exception {
		return new RssServer(data, 8080).start();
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
			messages.add(Message.obtain(msg));
		}

		public List<Integer> whats() {
			idle();
			List<Integer> whats = new ArrayList<Integer>();
			for (Message m : messages) {
				whats.add(m.what);
			}
			return whats;
		}
	}
}
