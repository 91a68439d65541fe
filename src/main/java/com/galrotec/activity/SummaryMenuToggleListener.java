/*
 * Click handler that calls showLoading(true) and then loadMore on its RssSummaryActivity, in that
 * order.
 */
package com.galrotec.activity;

import android.view.View;

/**
 * The list footer's "more": shows it loading and loads older summaries.
 */
class SummaryMenuToggleListener implements View.OnClickListener {
	final RssSummaryActivity activity;

	SummaryMenuToggleListener(RssSummaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showLoading(true);
		activity.loadMore();
	}
}
