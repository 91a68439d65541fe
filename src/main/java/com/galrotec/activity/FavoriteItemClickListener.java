/*
 * Opens a tapped favorite in RssMainbodyActivity while the favorites screen is in browse mode.
 * Taps in edit mode, or on a favorite with a blank URL, do nothing. Along with the chosen URL it
 * sends parallel lists of URL, id and title for each favorite with a non-blank URL, so the reader
 * can page through the favorites. FROMFAV is set to true.
 */
package com.galrotec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galrotec.database.RssFavoriteData;

import java.util.ArrayList;
import java.util.List;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
	final RssFavoriteActivity activity;

	FavoriteItemClickListener(RssFavoriteActivity rssFavoriteActivity) {
		activity = rssFavoriteActivity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (activity.browseMode) {
			Intent intent = new Intent(activity,
					RssMainbodyActivity.class);
			List<RssFavoriteData> favlist = activity.favoriteAdapter.items;
			String url = ((RssFavoriteData) activity.favoriteAdapter.items
					.get(position)).url;
			if (url != null && url.trim().length() > 0) {
				ArrayList<String> urlList = new ArrayList<String>();
				ArrayList<String> uidList = new ArrayList<String>();
				ArrayList<String> titleList = new ArrayList<String>();
				// The three lists are filled together, so entry i in each describes the same
				// favorite.
				for (int i = 0; i < favlist.size(); i++) {
					RssFavoriteData favorite = favlist
							.get(i);
					if (favorite != null
							&& favorite.url != null
							&& favorite.url.trim().length() > 0) {
						urlList.add(favorite.url);
						uidList.add(
								String.valueOf(favorite.itemId));
						titleList.add(favorite.title);
					}

				}
				// If two favorites share a URL, indexOf below returns the first one, so the reader
				// opens at that entry.
				intent.putExtra("RSS_NEWS_URL", url);
				// ITEM_POSITION is the favorite's place in these lists, which leave out blank URLs.
				intent.putExtra("ITEM_POSITION", urlList.indexOf(url));
				intent.putExtra("FROMFAV", true);
				intent.putStringArrayListExtra("URL_LIST", urlList);
				intent.putStringArrayListExtra("UID_LIST", uidList);
				intent.putStringArrayListExtra("TITLE_LIST", titleList);
				activity.startActivity(intent);
			}
		}
	}
}
