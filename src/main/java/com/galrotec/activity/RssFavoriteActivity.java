/*
 * Loads every favorite from rss_favorite into FavoriteAdapter and shows them, or the empty view
 * when there are none. The edit button switches the adapter between browse and edit mode. In edit
 * mode each row's delete view removes its favorite from the list and the DAO, then re-checks the
 * empty view. The menu's clear item asks for confirmation before handing off to
 * ClearFavoritesClickListener.
 */
package com.galrotec.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotec.R;
import com.galrotec.database.RssFavoriteDAO;
import com.galrotec.database.RssFavoriteData;

import java.util.List;

/**
 * The saved favorites. A favorite opens its article; in edit mode each row deletes its favorite,
 * and the menu empties them all after asking.
 */
public class RssFavoriteActivity extends RssBaseActivity {
	FavoriteAdapter favoriteAdapter;
	/**
	 * true while browsing; the adapter's editMode is its opposite, set through setBrowseMode.
	 */
	boolean browseMode = true;
	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite);
		RssFavoriteDAO.getInstance().init(getApplicationContext(), "rss_favorite");
		// Loaded once; later deletes change the adapter's list in place instead of querying again.
		favoriteAdapter = new FavoriteAdapter(RssFavoriteDAO.getInstance().queryFavorites(null, null, null));
		listView = (ListView) findViewById(R.id.favorite_list);
		listView.setAdapter(favoriteAdapter);
		listView.setOnItemClickListener(new FavoriteItemClickListener(this));
		ImageView edit = (ImageView) findViewById(R.id.FavEditableId);
		edit.setOnClickListener(new FavoriteEditToggleListener(this));
		edit.setOnTouchListener(new FavoriteTouchListener(this));
		// Runs after setAdapter so the first state matches the loaded list.
		showEmptyView();
	}

	/** With no favorites the "no favorites" view replaces the list. */
	void showEmptyView() {
		boolean none = favoriteAdapter.items.isEmpty();
		findViewById(R.id.NoneFavoriteId).setVisibility(none ? View.VISIBLE : View.GONE);
		listView.setVisibility(none ? View.GONE : View.VISIBLE);
	}

	/** Runs before browseMode flips: shows the edit button of the mode being entered. */
	void refreshEditState() {
		((ImageView) findViewById(R.id.FavEditableId)).setImageResource(browseMode ? R.drawable.editable : R.drawable.editsave_selector);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 30 is the one onOptionsItemSelected checks.
		menu.add(7, 30, 0, R.string.clear_favorites);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The confirm dialog only opens when there is something to clear; false is returned either
		// way.
		if (item.getItemId() == 30 && !favoriteAdapter.items.isEmpty()) {
			new AlertDialog.Builder(this).setTitle(R.string.alert).setMessage(R.string.clear_favorites_ask)
					.setPositiveButton(android.R.string.ok, new ClearFavoritesClickListener(this))
					.setNegativeButton(R.string.cancel, new CancelFavoritesClickListener(this)).create().show();
		}
		return false;
	}

	class FavoriteAdapter extends BaseAdapter {
		List<RssFavoriteData> items;
		private boolean editMode = false;

		FavoriteAdapter(List<RssFavoriteData> items) {
			this.items = items;
		}

		void setBrowseMode(boolean browse) {
			editMode = !browse;
			notifyDataSetChanged();
		}

		/**
		 * Empties only the in-memory list and redraws; no DAO call is made here.
		 */
		void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row is reused, and every field is set again, including the delete view's
			// visibility and listener.
			View row = view != null ? view : LayoutInflater.from(RssFavoriteActivity.this).inflate(R.layout.favorite_item, null);
			RssFavoriteData favorite = items.get(position);
			((TextView) row.findViewById(R.id.title)).setText(favorite.title);
			((TextView) row.findViewById(R.id.date)).setText(favorite.lastPubTime);
			View delete = row.findViewById(R.id.favorite_delete);
			delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The position captured at bind time is removed and passed to deleteFavorite.
					// The redraw rebinds every row, so after deleting row 1 of 3, e.g., the rows
					// hold positions 0 and 1 again.
					RssFavoriteDAO.getInstance().deleteFavorite(items.remove(position));
					notifyDataSetChanged();
					// Re-checked after each delete, so removing the last favorite shows the empty
					// view.
					showEmptyView();
				}
			});
			return row;
		}
	}
}
