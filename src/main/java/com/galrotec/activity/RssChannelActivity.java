/*
 * Loads every group and, for each group, its sources into childData, then shows them in an
 * expandable list whose child rows carry a subscribe button. Pressing that button calls
 * ChannelChildClickListener with the row's group and child positions. finishWithResult(), which
 * the back key reaches, returns subscribedIds as the SOURCEIDS extra with RESULT_OK.
 */
package com.galrotec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galrotec.R;
import com.galrotec.database.RssGroupDAO;
import com.galrotec.database.RssGroupData;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog: each group with its sources, and a subscribe button on each source. Leaving the
 * screen hands the ids subscribed here back to Home.
 */
public class RssChannelActivity extends RssBaseActivity {
	List groups;
	/**
	 * Index-aligned with groups: entry i holds the sources of group i.
	 */
	List<List<RssSourceData>> childData = new ArrayList<List<RssSourceData>>();
	/**
	 * Sent back as SOURCEIDS on every exit, empty if nothing was added.
	 */
	ArrayList<Integer> subscribedIds = new ArrayList<Integer>();
	ExpandableListView listView;
	private ChannelChildClickListener childClickListener = new ChannelChildClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView(), or the platform refuses the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel);
		RssGroupDAO.getInstance().init(getApplicationContext(), "rss_group");
		RssSourceDAO.getInstance().init(getApplicationContext(), "rss_source");
		groups = RssGroupDAO.getInstance().queryGroups(null, null, null);
		// One query per group, in the groups' order, keeps childData aligned; getChildrenCount and
		// getChild rely on that.
		for (Object group : groups) {
			childData.add(RssSourceDAO.getInstance().querySources("group_id=?",
					new String[] { String.valueOf(((RssGroupData) group).id) }, null));
		}
		listView = (ExpandableListView) findViewById(R.id.channel_list);
		listView.setAdapter(new ChannelAdapter());
	}

	@Override
	public boolean finishWithResult() {
		// RESULT_OK is set even when nothing was subscribed, so Home always gets a list.
		setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("SOURCEIDS", subscribedIds));
		finish();
		return true;
	}

	class ChannelAdapter extends BaseExpandableListAdapter {
		public int getGroupCount() {
			return groups.size();
		}

		public int getChildrenCount(int group) {
			return childData.get(group).size();
		}

		public Object getGroup(int group) {
			return groups.get(group);
		}

		public Object getChild(int group, int child) {
			return childData.get(group).get(child);
		}

		/**
		 * Ids are positions, so hasStableIds returns false.
		 */
		public long getGroupId(int group) {
			return group;
		}

		public long getChildId(int group, int child) {
			return child;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Rows take no clicks; only the button acts.
		 */
		public boolean isChildSelectable(int group, int child) {
			return false;
		}

		public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
			// A recycled view is reused only as a TextView, so channel_group_item's root must be
			// one.
			TextView text = (TextView) (view != null ? view
					: LayoutInflater.from(RssChannelActivity.this).inflate(R.layout.channel_group_item, null));
			text.setText(((RssGroupData) groups.get(group)).title);
			return text;
		}

		/** A subscribed source's button shows it and can't be pressed; another's subscribes it. */
		public View getChildView(final int group, final int child, boolean last, View view, ViewGroup parent) {
			final View row = view != null ? view
					: LayoutInflater.from(RssChannelActivity.this).inflate(R.layout.channel_child_item, null);
			RssSourceData source = childData.get(group).get(child);
			((TextView) row.findViewById(R.id.channel_source_title)).setText(source.title);
			Button button = (Button) row.findViewById(R.id.bt_channel_subs);
			// checkFlag "1" marks a subscribed source, the same flag Home's adapter queries.
			boolean subscribed = "1".equals(source.checkFlag);
			button.setText(subscribed ? R.string.subscribed : R.string.subscribe);
			button.setBackgroundResource(subscribed ? R.drawable.add1 : R.drawable.add);
			button.setTextColor(subscribed ? Color.GRAY : Color.WHITE);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Skips a button made unclickable below.
					if (v.isClickable()) {
						// The child position is also passed as the id, matching getChildId.
						childClickListener.onChildClick(listView, row, group, child, child);
					}
				}
			});
			// Must follow setOnClickListener(), which makes the view clickable again. In the other
			// order a subscribed button would take clicks.
			button.setClickable(!subscribed);
			return row;
		}
	}
}
