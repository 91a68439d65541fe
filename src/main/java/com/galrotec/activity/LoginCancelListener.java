/*
 * Calls finishWithResult(), the same method the back key reaches through
 * RssBaseActivity.onKeyDown, so both exits behave alike.
 */
package com.galrotec.activity;

import android.view.View;

/**
 * Leaves the login screen, as the back key does.
 */
class LoginCancelListener implements View.OnClickListener {
	final RssLoginActivity activity;

	LoginCancelListener(RssLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithResult();
	}
}
