/*
 * Click handler tied to one position of MainAdapter. It stores checkFlag "0" for that source in
 * the rss_source table and reloads the adapter. When no source is left, it returns the adapter and
 * Home to normal mode.
 */
package com.galrotec.activity;

import android.view.View;

import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;

/**
 * The delete area of a Home cell in edit mode: unsubscribes that source. With no source left,
 * Home leaves edit mode.
 */
class SourceItemClickListener implements View.OnClickListener {
	final MainAdapter adapter;
	final int position;

	SourceItemClickListener(MainAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// position was fixed when the listener was built, so it must still index the current
		// sources list; reloadSources replaces that list afterwards.
		RssSourceData source = (RssSourceData) adapter.sources.get(position);
		source.checkFlag = "0";
		RssSourceDAO.getInstance().init(adapter.activity.getApplicationContext(), "rss_source");
		RssSourceDAO.getInstance().updateCheckFlag(source);
		adapter.reloadSources();
		if (adapter.sources.size() < 1) {
			adapter.setNormalMode(true);
			adapter.activity.updateModeIcons();
			adapter.activity.normalMode = true;
		}
	}
}
