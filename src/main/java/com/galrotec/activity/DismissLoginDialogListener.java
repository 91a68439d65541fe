/*
 * View click listener that closes the login activity's progress dialog, processDialog.
 */
package com.galrotec.activity;

import android.view.View;

class DismissLoginDialogListener implements View.OnClickListener {
	final RssLoginActivity activity;

	DismissLoginDialogListener(RssLoginActivity rssLoginActivity) {
		activity = rssLoginActivity;
	}

	@Override
	public void onClick(View view) {
		activity.processDialog.dismiss();
	}
}
