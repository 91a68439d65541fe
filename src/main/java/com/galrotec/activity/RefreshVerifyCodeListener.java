/*
 * Click handler that asks the shared RssForwardMicroData's service helper to refresh the verify
 * code for the logged account. A failing call is only printed and the screen is left as it is.
 */
package com.galrotec.activity;

import android.view.View;

import com.galrotec.datamodel.RssForwardMicroData;

/**
 * Asks for another verify picture; it arrives as message 10016.
 */
class RefreshVerifyCodeListener implements View.OnClickListener {
	final RssLoginActivity activity;

	RefreshVerifyCodeListener(RssLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		RssForwardMicroData data = RssForwardMicroData.getInstance();
		try {
			data.getServiceHelper().refreshLoginVerifyCode(data.getLoggedAccount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
