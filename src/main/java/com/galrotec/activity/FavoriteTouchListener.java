/*
 * Gives the favorites edit button pressed feedback. On press it shows the pressed version of the
 * icon for the current mode, and on release in browse mode it restores the selector. It always
 * returns false, so the touch still reaches the view's click handling.
 */
package com.galrotec.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galrotec.R;

class FavoriteTouchListener implements View.OnTouchListener {
	final RssFavoriteActivity activity;

	FavoriteTouchListener(RssFavoriteActivity rssFavoriteActivity) {
		activity = rssFavoriteActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no favorites the icon is left alone, and the edit toggle ignores clicks in that
		// case too.
		if (activity.favoriteAdapter.items.size() < 1)
			return false;
		if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			if (activity.browseMode)
				((ImageView) activity.findViewById(R.id.FavEditableId))
						.setImageResource(R.drawable.editsave_press);
			else
				((ImageView) activity.findViewById(R.id.FavEditableId))
						.setImageResource(R.drawable.editable_press);
		} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			if (activity.browseMode)
				((ImageView) activity.findViewById(R.id.FavEditableId))
						.setImageResource(R.drawable.editsave_selector);
		}
		return false;
	}
}
