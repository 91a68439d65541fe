package com.galrotec.activity;

import android.view.View;

class HomeToggleClickListener implements View.OnClickListener {

    final RssHomeActivity activity;

    HomeToggleClickListener(RssHomeActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(View v) {

        // With no items there is nothing to edit, so the toggle does nothing.
        if (activity.adapter.sources.size() >= 1) {

            //to launch edit mode
            if (activity.normalMode == true) {
                // setNormalMode gets the new state while normalMode still holds the old one; the
                // field flips after the refresh.
                activity.adapter.setNormalMode(!activity.normalMode);
                activity.updateModeIcons();
                activity.normalMode = false;

            } else {// to close edit mode

                activity.adapter.setNormalMode(!activity.normalMode);
                activity.updateModeIcons();
                activity.normalMode = true;

            }

        }
    
    
    }
}
