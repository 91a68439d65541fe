/*
 * Dialog button listener for the favorites screen whose click does nothing, so the stored
 * favorites stay as they are.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

class CancelFavoritesClickListener implements DialogInterface.OnClickListener {
	final RssFavoriteActivity activity;

	/**
	 * 不删除收藏
	 * 
	 */
	CancelFavoritesClickListener(RssFavoriteActivity rssFavoriteActivity) {
		activity = rssFavoriteActivity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
