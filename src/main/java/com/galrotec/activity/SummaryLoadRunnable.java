/*
 * Runnable that looks up the largest summary id stored for the activity's sourceId and passes 0
 * and that id to markRead for the same source.
 */
package com.galrotec.activity;

import com.galrotec.database.RssSummaryDAO;

/**
 * Marks all of the source's stored summaries read.
 */
class SummaryLoadRunnable implements Runnable {
	final RssSummaryActivity activity;

	SummaryLoadRunnable(RssSummaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RssSummaryDAO.getInstance().init(activity.getApplicationContext(), "resource_summary");
		RssSummaryDAO.getInstance().markRead(0, RssSummaryDAO.getInstance().maxIdOfSource(activity.sourceId), activity.sourceId);
	}
}
