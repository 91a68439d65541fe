/*
 * List adapter for one source's summaries on RssSummaryActivity. The constructor and reloadItems
 * load rows from resource_summary through the RssSummaryDAO singleton. appendItems reads the
 * activity's isRefreshing, returnedFromDetail, reloadAll and isLoadingMore flags, then either
 * replaces the list or adds older rows to its end. getView binds each row's read dot, texts and an
 * optional stored thumbnail.
 */
package com.galrotec.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotec.database.Data;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.util.List;

/**
 * Backs the list with resource_summary rows for activity.sourceId, ordered by id descending.
 */
public class SummaryAdapter extends BaseAdapter {
	/**
	 * Raw list of RssSummaryData, also read directly by the activity's listeners; a reload
	 * replaces it, while paging extends it in place.
	 */
	public List items = null;

	final RssSummaryActivity activity;

	private LayoutInflater inflater = null;

	public SummaryAdapter(RssSummaryActivity activity, Context context) {
		super();
		this.activity = activity;

		// init runs before each query here, so the shared DAO is pointed at resource_summary
		// whichever table it served last.
		RssSummaryDAO.getInstance().init(activity.getApplicationContext(), "resource_summary");
		// Starts with the newest 25 rows.
		items = RssSummaryDAO.getInstance().querySummaries("source_id=?", new String[] { activity.sourceId }, "id desc",
				Integer.toString(25));

		inflater = LayoutInflater.from(context);
	}

	public void appendItems(int maxRows) {
		RssSummaryDAO.getInstance().init(activity.getApplicationContext(), "resource_summary");
		// Any of the three flags makes it replace the list with the newest maxRows rows, cache
		// them, and clear all three flags.
		if (activity.isRefreshing || activity.returnedFromDetail || activity.reloadAll) {
			// Example: after three pages of 25 (75 rows), a refresh with maxRows 50 shrinks the
			// list to the newest 50.
			items = RssSummaryDAO.getInstance().querySummaries("source_id=?", new String[] { activity.sourceId }, "id desc",
					String.valueOf(maxRows));

			activity.cacheItems(items);
			activity.isRefreshing = false;
			activity.returnedFromDetail = false;
			activity.reloadAll = false;

		} else if (activity.isLoadingMore) {
			// Needs a non-empty list. It appends up to 25 rows older than the last one.
			Data lastData = (Data) items.get(getCount() - 1);
			// Example: if the last row's itemId is 120, this asks for id < 120, newest first,
			// limit 25, so appended rows keep the whole list in descending id order.
			List newList = RssSummaryDAO.getInstance().querySummaries("source_id=? and id<?",
					new String[] { activity.sourceId, Integer.toString(lastData.itemId) }, "id desc", Integer.toString(25));
			if (newList != null && newList.size() > 0) {
				items.addAll(newList);
				// isLoadingMore is cleared only when rows were found, so it stays true after an
				// empty result.
				activity.isLoadingMore = false;
				activity.cacheItems(newList);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Replaces the list without caching or touching the flags.
	 */
	public void reloadItems(int maxRows) {
		RssSummaryDAO.getInstance().init(activity.getApplicationContext(), "resource_summary");
		items = RssSummaryDAO.getInstance().querySummaries("source_id=?", new String[] { activity.sourceId }, "id desc",
				String.valueOf(maxRows));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 1, not 0, for a null list.
		return items != null ? items.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; callers read rows from items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SummaryViewHolder holder;
		View view = null;

		// Child views are looked up once per inflated row and kept in the tag; recycled rows reuse
		// that holder.
		if (convertView == null) {
			view = inflater.inflate(R.layout.rss_summary_list_item, null);

			holder = new SummaryViewHolder(activity);
			holder.readDotView = (ImageView) view.findViewById(R.id.thumbnail);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			holder.dateView = (TextView) view.findViewById(R.id.date);

			holder.thumbnailView = (ImageView) view.findViewById(R.id.favoriteButton);
			holder.readIconView = (ImageView) view.findViewById(R.id.readFlag);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SummaryViewHolder) convertView.getTag();
		}

		// For a non-null list getCount is its size, so this bound keeps items.get in range.
		if (position < getCount()) {
			RssSummaryData data = (RssSummaryData) items.get(position);
			// A row with an empty title is left exactly as the recycled view showed it.
			if (!data.title.equals("")) {
				// unreadFlag "1" selects the read dot image.
				if (data.unreadFlag.equals("1")) {
					holder.readDotView.setImageResource(R.drawable.rss_read_dot_image_4);
				} else {
					holder.readDotView.setImageResource(R.drawable.rss_unread_dot_image_4);
				}

				holder.titleView.setText(data.title);
				holder.authorView.setText(data.desp);
				holder.dateView.setText(data.lastPubTime);

				if (data.picUrl != null) {
					// The file name is the storage path plus the picture URL's hash code, the same
					// name SummaryCacheTask checks before downloading the picture.
					if (new File(RssUtil.getStoragePath() + data.picUrl.hashCode()).exists()) {
						try {
							((ViewGroup) view.findViewById(R.id.thumbnailContainer)).setVisibility(View.VISIBLE);

							Bitmap bitmapImage = BitmapFactory.decodeFile(RssUtil.getStoragePath() + data.picUrl.hashCode());
							holder.thumbnailView.setImageBitmap(bitmapImage);
							holder.thumbnailView.setVisibility(View.VISIBLE);
							holder.readIconView.setVisibility(View.VISIBLE);
						} catch (Exception | java.lang.Error e) {
							holder.thumbnailView.setVisibility(View.GONE);
						}
					} else {
						// Visibility is set in every branch because a recycled row may still show
						// another article's thumbnail.
						holder.thumbnailView.setVisibility(View.GONE);
						holder.readIconView.setVisibility(View.GONE);
						((ViewGroup) view.findViewById(R.id.thumbnailContainer)).setVisibility(View.GONE);
					}
				} else {
					holder.thumbnailView.setVisibility(View.GONE);
					holder.readIconView.setVisibility(View.GONE);
					((ViewGroup) view.findViewById(R.id.thumbnailContainer)).setVisibility(View.GONE);
				}
			}
		}

		return view;
	}
}
