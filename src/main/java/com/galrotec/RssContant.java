/*
 * Holds process-wide mutable statics that screens, commands and network code read and overwrite
 * directly. Nothing here guards access, so the last write wins. RssBaseActivity sets currentHandle
 * in onCreate and onResume, and MainAdapter clears and refills cacheMap on each load.
 */
package com.galrotec;

import android.os.Environment;
import android.os.Handler;

import com.galrotec.activity.RssHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide values shared by the screens, commands and network classes.
 */
public class RssContant {
	/** The storage folder on the external storage; RssUtil.getStoragePath() chooses it. */
	public static String SD_CARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/qqrss/";

	/** Channel values from res/raw/channel, sent with every request. */
	public static String channelSerial = "";
	public static String channelLC = "";
	public static String guid = "";

	/** The handler of the screen in front. */
	public static RssHandle currentHandle = null;
	/** Home's, summary's or article's handler: offline page downloads report to it. */
	public static RssHandle mainHandle = null;
	public static RssHandle secondaryHandle = null;
	/** Receives the APK download's progress. */
	public static Handler updateHandler = null;
	/** The handle id of the screen that made the last request. */
	public static int activityHash = 0;
	public static int launchHashCode = 0;

	public static boolean offlineFlag = false;
	/**
	 * Starts true and is overwritten by RssBaseActivity.updateDownloadImageFlag() each time that
	 * runs, so it holds that method's latest answer.
	 */
	public static boolean downloadImages = true;
	public static boolean loggedIn = false;
	/** The title of the source whose pages are being downloaded for offline reading. */
	public static String currentTarget = "";
	/** The ids of the subscribed sources shown on Home. */
	public static HashMap<String, String> cacheMap = new HashMap<String, String>();

	public static Map cache = null;
	public static boolean sessionActive = false;
	public static Object sessionInfo = null;
	public static Object sessionCache = null;
}
