/*
 * Click handler for RssLoginActivity that reads verifyCodeInput and reports through the activity's
 * handle; the send goes through the RssForwardMicroData singleton's service helper with its logged
 * account.
 */
package com.galrotec.activity;

import android.view.View;

import com.galrotec.datamodel.RssForwardMicroData;

/**
 * Sends the verify code typed in; an empty one sends its message to the screen instead.
 */
class SendVerifyCodeListener implements View.OnClickListener {
	final RssLoginActivity activity;

	SendVerifyCodeListener(RssLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String code = activity.verifyCodeInput.getText().toString().trim();
		if (code.length() == 0) {
			activity.handle.sendEmptyMessage(10019);
			return;
		}
		try {
			RssForwardMicroData data = RssForwardMicroData.getInstance();
			data.getServiceHelper().sendLoginVerifyCode(data.getLoggedAccount(), code);
			// Posted only if the send returned; on an exception the trace is printed and nothing
			// is posted.
			activity.handle.sendEmptyMessage(10004);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
