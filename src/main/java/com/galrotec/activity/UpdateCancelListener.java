/*
 * Dialog button handler on Home that cancels the APK download, dismisses the dialog and resets
 * Home's progressDialog and progressCount.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

import com.galrotec.command.RssApkDownloadCMD;

/**
 * Stops the APK download and closes its progress dialog.
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {
	final RssHomeActivity activity;

	UpdateCancelListener(RssHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RssApkDownloadCMD.cancelDownload();
		dialog.dismiss();
		activity.progressDialog = null;
		// Reset to 0, so a later download counts its progress from zero.
		activity.progressCount = 0;
	}
}
