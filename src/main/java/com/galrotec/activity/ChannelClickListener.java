/*
 * Opens the channel screen for result with request code 601, first hiding a visible hint popup
 * through hidePopup(false). The footer view is made unclickable before the launch, so it takes no
 * further clicks until something re-enables it.
 */
package com.galrotec.activity;

import android.content.Intent;
import android.view.View;

class ChannelClickListener implements View.OnClickListener {

    final RssHomeActivity activity;

    ChannelClickListener(RssHomeActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(View v) {

        if (activity.hintView != null && activity.hintView.getVisibility() == View.VISIBLE) {
            activity.hidePopup(false);
        }

        activity.footerView.setClickable(false);
        Intent intent = new Intent(activity, RssChannelActivity.class);
        activity.startActivityForResult(intent, 601);
    
    }
}
