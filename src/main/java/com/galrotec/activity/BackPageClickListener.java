/*
 * Click listener that moves the main-body activity back one page by passing false to navigate.
 */
package com.galrotec.activity;

import android.view.View;

class BackPageClickListener implements View.OnClickListener {
	final RssMainbodyActivity activity;

	BackPageClickListener(RssMainbodyActivity rssMainbodyActivity) {
		activity = rssMainbodyActivity;
	}

	@Override
	public void onClick(View view) {
		activity.navigate(false);
	}
}
