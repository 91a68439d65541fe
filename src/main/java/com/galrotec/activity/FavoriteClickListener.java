package com.galrotec.activity;

import android.content.Intent;
import android.view.View;

class FavoriteClickListener implements View.OnClickListener {

    final RssHomeActivity activity;

    FavoriteClickListener(RssHomeActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(View v) {


        // Favorites open only in normal mode; taps in edit mode are ignored, matching the pressed image
        // in HomeButtonTouchListener.
        if (activity.normalMode == true) {

            Intent intent = new Intent(activity, RssFavoriteActivity.class);
            activity.startActivityForResult(intent, 603);
        }
    }
}
