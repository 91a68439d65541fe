/*
 * TimerTask built with a RssHomeActivity, a list of sources and the screen width. Each run takes
 * the source at index next, stores its title in RssContant.currentTarget and queues requests on
 * the RssOfflineCMD singleton. Pages and pictures are skipped when a file named by their URL hash
 * already exists in storage, so later runs only fill gaps.
 */
package com.galrotec.activity;

import android.webkit.URLUtil;

import com.galrotec.RssContant;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.Data;
import com.galrotec.database.RssMainbodyData;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

/**
 * Offline download: each run queues the pages, and their pictures, of one more source's newest
 * 25 summaries that are not cached yet. It cancels itself after the last source, or once offline
 * download is turned off.
 */
class SummaryCacheTask extends TimerTask {
	final RssHomeActivity activity;
	final List sources;
	final int screenWidth;
	private int next = 0;

	SummaryCacheTask(RssHomeActivity activity, List sources, int screenWidth) {
		this.activity = activity;
		this.sources = sources;
		this.screenWidth = screenWidth;
	}

	@Override
	public void run() {
		// Example: with three sources, the first three runs take indices 0, 1 and 2, and the
		// fourth run cancels the task.
		if (next >= sources.size() || !activity.isOfflineMode()) {
			cancel();
			return;
		}
		RssSourceData source = (RssSourceData) sources.get(next++);
		RssContant.currentTarget = source.title;
		RssSummaryDAO.getInstance().init(activity.getApplicationContext(), "resource_summary");
		List summaries = RssSummaryDAO.getInstance().querySummaries("source_id=?",
				new String[] { String.valueOf(source.itemId) }, "id desc", "25");
		RssOfflineCMD offline = RssOfflineCMD.getInstance();
		for (Object o : summaries) {
			RssSummaryData summary = (RssSummaryData) o;
			if (new File(RssUtil.getStoragePath() + summary.url.hashCode() + ".html").exists()) {
				continue;
			}
			RssMainbodyData page = new RssMainbodyData();
			// The page id is the URL's hash code, the same number used in the ".html" file name
			// checked above.
			page.itemId = summary.url.hashCode();
			page.sourceId = source.itemId;
			page.url = summary.url;
			page.sourceTitle = source.title;
			offline.setContext(activity.getApplicationContext());
			offline.setHandle(RssContant.secondaryHandle);
			offline.setData(page);
			offline.setScreenWidth(screenWidth);
			offline.setNotifyLevel(1);
			offline.sendOfflineRequest();
			if (URLUtil.isNetworkUrl(summary.picUrl) && !new File(RssUtil.getStoragePath() + summary.picUrl.hashCode()).exists()) {
				// Data is cleared before the URL is set, so the singleton's second request is for
				// the picture alone; the next loop iteration sets page data again.
				offline.setData((Data) null);
				offline.setUrl(summary.picUrl);
				offline.sendOfflineRequest();
			}
		}
	}
}
