/*
 * Click handler that checks the trimmed inputs and sends the first failed check to the screen's
 * handle as a message code. When every check passes, it starts the login.
 */
package com.galrotec.activity;

import android.view.View;

import com.galrotec.datamodel.RssForwardMicroData;

/**
 * Checks the account and password typed in, then signs in through the account service. A check
 * that fails sends its message to the screen instead.
 */
class LoginSubmitListener implements View.OnClickListener {
	final RssLoginActivity activity;

	LoginSubmitListener(RssLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String account = activity.accountInput.getText().toString().trim();
		String password = activity.passwordInput.getText().toString().trim();
		// Checks run in this order and stop at the first failure. Trimming makes an all-space
		// entry count as empty, and "1234" or "12a45" fails the account check.
		if (account.length() == 0) {
			activity.handle.sendEmptyMessage(10022);
		} else if (password.length() == 0) {
			activity.handle.sendEmptyMessage(10023);
		} else if (account.length() < 5 || !account.matches("[0-9]+")) {
			activity.handle.sendEmptyMessage(10013);
		} else if (activity.getNetworkType() == 0) {
			activity.handle.sendEmptyMessage(10020);
		} else {
			// Credentials are stored on the shared singleton, and 10004 is sent before
			// checkLogin() starts.
			RssForwardMicroData data = RssForwardMicroData.getInstance();
			data.setContext(activity.context);
			data.setAccount(account);
			data.setPassword(password);
			activity.handle.sendEmptyMessage(10004);
			data.checkLogin();
		}
	}
}
