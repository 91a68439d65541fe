package com.galrotec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.database.RssSourceData;

class HomeItemClickListener implements AdapterView.OnItemClickListener {

    final RssHomeActivity activity;

    HomeItemClickListener(RssHomeActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Queued image requests are dropped first, so the next screen does not wait behind this
        // list's downloads.
        RssImageDownloadCMD.getInstance().cancelRequests();

        if (activity.hintView != null && activity.hintView.getVisibility() == View.VISIBLE) {
            activity.hintView.setVisibility(View.GONE);
        }

        // The last row opens the channel screen. For the list, whose footer follows the adapter's
        // rows, the check uses getCount() itself, one past the adapter's last index.
        if ((position == activity.adapter.getCount() - 1 && !parent.equals(activity.listView)) || (position == activity.adapter.getCount() && parent.equals(activity.listView))) {

            // channelLaunching blocks a second tap from starting the channel screen again while
            // one launch is under way.
            if (!activity.channelLaunching) {

                activity.channelLaunching = true;
                Intent intent = new Intent(activity, RssChannelActivity.class);
                activity.startActivityForResult(intent, 601);

            }

        } else if (activity.normalMode == true) {

            // Other rows open the summary only in normal mode; the source id is passed as a string.
            Intent intent = new Intent(activity, RssSummaryActivity.class);
            intent.putExtra("RssTitle", ((RssSourceData) activity.adapter.sources.get(position)).title);
            intent.putExtra("SourceID", ((RssSourceData) activity.adapter.sources.get(position)).itemId + "");
            activity.startActivityForResult(intent, 602);

        }

    
    
    }
}
