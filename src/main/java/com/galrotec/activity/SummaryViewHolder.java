/*
 * Caches one summary row's title, author and date text views and its three image views, along with
 * the owning RssSummaryActivity.
 */
package com.galrotec.activity;

import android.widget.ImageView;
import android.widget.TextView;

class SummaryViewHolder {
	TextView titleView;
	TextView authorView;
	TextView dateView;
	ImageView readDotView;
	ImageView thumbnailView;
	ImageView readIconView;

	final RssSummaryActivity activity;

	SummaryViewHolder(RssSummaryActivity rssSummaryActivity) {
		activity = rssSummaryActivity;
	}
}
