/*
 * Dialog button listener that closes the dialog it is attached to, whichever button was pressed.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

class DismissBaseAlertListener implements DialogInterface.OnClickListener{
	DismissBaseAlertListener(RssBaseActivity rssBaseActivity) {
		activity = rssBaseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	final RssBaseActivity activity;
}
