package com.galrotec.activity;

import android.view.View;
import android.widget.AdapterView;

import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.database.RssSummaryData;
import com.galrotec.util.RssUtil;

import java.io.File;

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
		int last = Math.min(position + 4, activity.adapter.getCount() - 1);
		for (int i = position; i <= last; i++) {
			RssSummaryData data = (RssSummaryData) activity.adapter.items.get(i);
			if (data.picUrl != null && !new File(RssUtil.getStoragePath() + data.picUrl.hashCode()).exists() && activity.updateDownloadImageFlag()) {
				RssImageDownloadCMD.getInstance().setContext(activity.getApplicationContext());
				RssImageDownloadCMD.getInstance().setHandle(activity.handle);
				RssImageDownloadCMD.getInstance().setData(data);
				RssImageDownloadCMD.getInstance().setEnabled(true);
				RssImageDownloadCMD.getInstance().setPriority(1);
				RssImageDownloadCMD.getInstance().sendImageRequest();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
