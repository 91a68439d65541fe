/*
 * Handles a tap on a channel row in the expandable list by marking that source as subscribed. The
 * row's subscribe button is greyed, relabeled and made unclickable. The RssSourceData at the group
 * and child position then gets checkFlag "1", is written back through RssSourceDAO, and has its
 * itemId added to the activity's subscribedIds.
 */
package com.galrotec.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.galrotec.R;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;

import java.util.List;

class ChannelChildClickListener  implements ExpandableListView.OnChildClickListener {
	ChannelChildClickListener(RssChannelActivity rssChannelActivity) {
		activity = rssChannelActivity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View childView, int groupPosition,
			int childPosition, long id) {
		Button b = (Button) childView.findViewById(R.id.bt_channel_subs);
		b.setClickable(false);
		b.setBackgroundResource(R.drawable.add1);
		b.setTextColor(Color.GRAY);
		b.setText("已订阅");

		// childData holds one list per group, so groupPosition picks the list and childPosition
		// picks the entry in it.
		RssSourceData rssSourceData = ((RssSourceData) ((List<RssSourceData>) activity.childData
				.get(groupPosition)).get(childPosition));
		rssSourceData.checkFlag = "1";
		RssSourceDAO.getInstance()
				.init(activity.getApplicationContext(), "rss_source");
		RssSourceDAO.getInstance().updateCheckFlag(rssSourceData);
		activity.subscribedIds.add(rssSourceData.itemId);
		
		// Returning false reports the click as not handled, so the list's default child-click
		// behaviour still runs.
		return false;
	}

	final RssChannelActivity activity;
}
