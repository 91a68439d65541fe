package com.galrotec.activity;

import android.view.View;

class FavoriteEditToggleListener implements View.OnClickListener {
	final RssFavoriteActivity activity;

	FavoriteEditToggleListener(RssFavoriteActivity rssFavoriteActivity) {
		activity = rssFavoriteActivity;
	}

	@Override
	public void onClick(View v) {
		// Does nothing while there are no favorites.
		if (activity.favoriteAdapter.items.size() < 1)
			return;
		if (activity.browseMode)
		{
			// setBrowseMode gets the new mode before the flag flips, so refreshEditState
			// still sees the old mode.
			activity.favoriteAdapter.setBrowseMode(!activity.browseMode);
			activity.refreshEditState();
			activity.browseMode = false;
		}
		else
		{
			activity.favoriteAdapter.setBrowseMode(!activity.browseMode);
			activity.refreshEditState();
			activity.browseMode = true;
		}

	}
}
