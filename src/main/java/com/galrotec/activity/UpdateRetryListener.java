/*
 * Dialog button handler on Home that resets progressCount and points RssContant.updateHandler at
 * Home's handle. It then runs ApkDownloadRunnable on a new thread.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

import com.galrotec.RssContant;

/**
 * Starts the update: shows the download progress, points the download's messages at Home and
 * downloads the APK on its own thread.
 */
class UpdateRetryListener implements DialogInterface.OnClickListener {
	final RssHomeActivity activity;

	UpdateRetryListener(RssHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showProgressDialog();
		activity.progressCount = 0;
		// Set before the thread starts, so even the download's first message reaches Home's
		// handler.
		RssContant.updateHandler = activity.handle;
		new Thread(new ApkDownloadRunnable(this)).start();
	}
}
