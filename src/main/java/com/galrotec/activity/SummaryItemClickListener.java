/*
 * Item click handler for the summary list. It copies adapter.items into three parallel lists and
 * starts RssMainbodyActivity for a result with request code 604. It also passes the clicked index
 * and the activity's sourceId.
 */
package com.galrotec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galrotec.database.RssSummaryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the article screen on a summary, with every row's URL, id and title so that it can walk
 * to the neighbouring articles.
 */
class SummaryItemClickListener implements AdapterView.OnItemClickListener {
	final RssSummaryActivity activity;

	SummaryItemClickListener(RssSummaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		List items = activity.adapter.items;
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<String> uidList = new ArrayList<String>();
		ArrayList<String> titleList = new ArrayList<String>();
		for (Object o : items) {
			RssSummaryData summary = (RssSummaryData) o;
			urlList.add(summary.url);
			// Ids are turned into strings because they travel in a string array list extra.
			uidList.add(String.valueOf(summary.itemId));
			titleList.add(summary.title);
		}
		Intent intent = new Intent(activity, RssMainbodyActivity.class);
		// position indexes these lists directly, which holds because they are built from
		// adapter.items in the order the list shows them.
		intent.putExtra("RSS_NEWS_URL", urlList.get(position));
		intent.putExtra("ITEM_POSITION", position);
		intent.putExtra("FROMFAV", false);
		intent.putExtra("SOURCEID", activity.sourceId);
		intent.putStringArrayListExtra("URL_LIST", urlList);
		intent.putStringArrayListExtra("UID_LIST", uidList);
		intent.putStringArrayListExtra("TITLE_LIST", titleList);
		activity.startActivityForResult(intent, 604);
	}
}
