/*
 * Selection listener for the summary list that passes each selected position to the activity's
 * prefetchThumbnails.
 */
package com.galrotec.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Prefetches the thumbnails of the selected summary and the next four.
 */
class SummaryScrollPrefetchListener implements AdapterView.OnItemSelectedListener {
	final RssSummaryActivity activity;

	SummaryScrollPrefetchListener(RssSummaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		activity.prefetchThumbnails(position);
	}

	/**
	 * Nothing is prefetched when the selection clears, so this stays empty.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
