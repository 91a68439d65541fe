/*
 * Gives the edit toggle pressed feedback while the home list has at least one source. On touch
 * down it shows the pressed toggle image in normal mode and the pressed editing image in edit
 * mode. On touch up it restores the plain toggle only in normal mode.
 */
package com.galrotec.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galrotec.R;

class HomeToggleTouchListener implements View.OnTouchListener {

    final RssHomeActivity activity;


    HomeToggleTouchListener(RssHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // With no sources the touch changes no image; HomeToggleClickListener makes the same size
        // check before switching modes.
        if (activity.adapter.sources.size() >= 1) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (activity.normalMode)
                    ((ImageView) activity.findViewById(R.id.rss_home_middle_edit)).setImageResource(R.drawable.rss_toggle_pressed);
                else
                    ((ImageView) activity.findViewById(R.id.rss_home_middle_edit)).setImageResource(R.drawable.rss_editing_pressed);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // On release the image is restored only in normal mode; otherwise it stays as set on
                // press.
                if (activity.normalMode)
                    ((ImageView) activity.findViewById(R.id.rss_home_middle_edit)).setImageResource(R.drawable.rss_toggle);
            }

        }

        // The event is not consumed, so the click still reaches its listener.
        return false;
    }
}
