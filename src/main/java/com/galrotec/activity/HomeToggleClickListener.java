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

            //to close edit mode
            if (activity.normalMode == true) {
                // setEditMode gets the new state while editMode still holds the old one; the field
                // flips after the refresh.
                activity.adapter.setEditMode(!activity.normalMode);
                activity.updateModeIcons();
                activity.normalMode = false;

            } else {// to launch edit mode

                activity.adapter.setEditMode(!activity.normalMode);
                activity.updateModeIcons();
                activity.normalMode = true;

            }

        }
    
    
    }
}
