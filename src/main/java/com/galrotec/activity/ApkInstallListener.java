/*
 * Click handler for a dialog button: it starts an ACTION_VIEW intent on RssReader.apk in the
 * storage folder, typed as a package archive, so the system installer opens it; which button was
 * pressed is ignored.
 */
package com.galrotec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galrotec.util.RssUtil;

import java.io.File;

/**
 * Hands the downloaded APK to the package installer.
 */
class ApkInstallListener implements DialogInterface.OnClickListener {
	final RssHomeActivity activity;

	ApkInstallListener(RssHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(RssUtil.getStoragePath() + "RssReader.apk")),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
