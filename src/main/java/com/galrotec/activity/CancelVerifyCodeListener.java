/*
 * Click handler that cancels the pending verify code for the logged account through the shared
 * RssForwardMicroData, clears its ready flag and swaps the verify form for the login form.
 */
package com.galrotec.activity;

import android.view.View;

import com.galrotec.datamodel.RssForwardMicroData;

/**
 * Gives up the verify code and goes back to the login form.
 */
class CancelVerifyCodeListener implements View.OnClickListener {
	final RssLoginActivity activity;

	CancelVerifyCodeListener(RssLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		RssForwardMicroData data = RssForwardMicroData.getInstance();
		// A failing cancel is only printed; the form still switches back.
		try {
			data.getServiceHelper().cancelLoginVerifyCode(data.getLoggedAccount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		data.setReady(false);
		activity.loginFormView.setVisibility(View.VISIBLE);
		activity.verifyFormView.setVisibility(View.GONE);
	}
}
