/*
 * Confirm button of the clear-favorites dialog. It deletes every stored favorite through
 * RssFavoriteDAO and empties the adapter, then puts the screen back in browse mode with the
 * empty-state view shown instead of the list.
 */
package com.galrotec.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrotec.R;
import com.galrotec.database.RssFavoriteDAO;

class ClearFavoritesClickListener implements DialogInterface.OnClickListener {
	final RssFavoriteActivity activity;

	/**
	 * 删除收藏对话框按钮事件
	 * 
	 */
	ClearFavoritesClickListener(RssFavoriteActivity rssFavoriteActivity) {
		activity = rssFavoriteActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
    {
		RssFavoriteDAO.getInstance().init(activity.getApplicationContext(),
				"rss_favorite");
		RssFavoriteDAO.getInstance().clearAll();
		activity.favoriteAdapter.clearItems();
		// Browse mode is restored so that the flag matches the editsave icon set on the next line.
		activity.browseMode = true;
		((ImageView) activity.findViewById(R.id.FavEditableId))
				.setImageResource(R.drawable.editsave);
		((ViewGroup) activity.findViewById(R.id.NoneFavoriteId))
				.setVisibility(View.VISIBLE);
		activity.listView.setVisibility(View.GONE);
    }

}
