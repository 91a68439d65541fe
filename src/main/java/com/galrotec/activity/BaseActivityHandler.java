package com.galrotec.activity;

import android.os.Message;

class BaseActivityHandler extends RssHandle
{
	final RssBaseActivity activity;

	BaseActivityHandler(RssBaseActivity rssBaseActivity, int id)
	{	
		super(id);
		activity = rssBaseActivity;
	}

	@Override
	public void handleMessage(Message message)
	{
		// Every message goes to the activity's handleMessage, on the thread this handler runs
		// on.
		activity.handleMessage(message);
	};
}
