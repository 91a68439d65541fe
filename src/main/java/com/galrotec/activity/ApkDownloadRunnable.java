/*
 * Runnable that reads RSS_UPDATE_URL from the host activity's prefs, with empty as its default,
 * and starts the APK download through the shared download command.
 */
package com.galrotec.activity;

import com.galrotec.command.RssApkDownloadCMD;

class ApkDownloadRunnable implements Runnable {

	final UpdateRetryListener host;

	/**
	 * 下载apk线程
	 * 
	 */
	ApkDownloadRunnable(UpdateRetryListener listener) {
		host = listener;
	}

	@Override
	public void run() {

		RssApkDownloadCMD.getInstance()
				.setApkUrl(host.activity.prefs.getString("RSS_UPDATE_URL", ""));
		RssApkDownloadCMD.getInstance()
				.downloadApk();
	}
}
