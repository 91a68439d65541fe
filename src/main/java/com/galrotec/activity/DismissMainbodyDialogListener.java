/*
 * Dialog button listener for the main-body activity that dismisses the dialog, whichever button
 * fired the click.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

class DismissMainbodyDialogListener implements DialogInterface.OnClickListener {
	DismissMainbodyDialogListener(RssMainbodyActivity rssMainbodyActivity) {
		activity = rssMainbodyActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	final RssMainbodyActivity activity;
}
