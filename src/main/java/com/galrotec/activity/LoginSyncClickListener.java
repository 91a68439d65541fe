package com.galrotec.activity;

import android.view.View;

import com.galrotec.RssContant;

class LoginSyncClickListener implements View.OnClickListener {
	final RssLoginActivity activity;

	LoginSyncClickListener(RssLoginActivity rssLoginActivity) {
		activity = rssLoginActivity;
	}

	@Override
	public void onClick(View view)
    {
		// Only posts 10009. RssContant.currentHandle must be non-null when this is clicked.
		RssContant.currentHandle.sendEmptyMessage(10009);
    }
}
