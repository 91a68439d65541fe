/*
 * Logs the user out when the button is clicked. Only when RssForwardMicroData reports a successful
 * logout does it blank the stored account, password and sid and clear the in-memory credentials.
 * It then closes the progress dialog and finishes with result code 700.
 */
package com.galrotec.activity;

import android.content.Intent;
import android.view.View;

import com.galrotec.datamodel.RssForwardMicroData;

class LogoutClickListener implements View.OnClickListener {
	final RssLoginActivity activity;

	/**
	 * 退出登录按钮响应
	 * 
	 */
	LogoutClickListener(RssLoginActivity rssLoginActivity) {
		activity = rssLoginActivity;
	}

	@Override
	public void onClick(View view) {
		// A failed logout leaves the prefs, the dialog and the activity untouched.
		if (RssForwardMicroData.getInstance().logout()) {
			activity.prefsEditor = activity.prefs.edit();
			activity.prefsEditor.putString("account", "");
			activity.prefsEditor.putString("pwd", "");
			activity.prefsEditor.putString("sid", "");
			activity.prefsEditor.commit();
			RssForwardMicroData.getInstance().setAccount(null);
			RssForwardMicroData.getInstance().setPassword(null);
			activity.processDialog.dismiss();
			Intent i = new Intent();
			activity.setResult(700, i);
			activity.finish();
		}
	}
}
