/*
 * Gives the favorite button pressed feedback. It swaps the button's image to the pressed one on
 * touch down and back on touch up, but only while the home screen is in normal mode, so edit mode
 * leaves the image alone.
 */
package com.galrotec.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galrotec.R;

class HomeButtonTouchListener implements View.OnTouchListener {

    final RssHomeActivity activity;

    HomeButtonTouchListener(RssHomeActivity activity) {
        this.activity = activity;
    }



    /**
     * Swaps the favorite image on press and release, but only in normal mode.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if(activity.normalMode)
            ((ImageView) activity.findViewById(R.id.rss_home_middle_favorite)).setImageResource(R.drawable.rss_favorite_pressed);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

          if(activity.normalMode)
            ((ImageView) activity.findViewById(R.id.rss_home_middle_favorite)).setImageResource(R.drawable.rss_favorite);
        }
        // Returning false leaves the event unconsumed, so click handling on the view still runs.
        return false;
    }
}
