/*
 * Dialog button listener that dismisses its own dialog, whichever button fired the click.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

class DismissBaseDialogListener implements DialogInterface.OnClickListener{
	DismissBaseDialogListener(RssBaseActivity rssBaseActivity) {
		activity = rssBaseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	final RssBaseActivity activity;
}
