/*
 * Stores a choice made in a single-choice settings dialog. The index goes onto the activity and
 * into shared preferences, is turned into a saved Setting, and then the activity's handler, if
 * set, gets message 3000.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

import com.galrotec.database.RssSettingDAO;

/**
 * Choice handler of the picture download dialog built in onCreateDialog; it stores the choice just as
 * DownloadImageDialogListener does.
 */
class DownloadImageClickListener implements DialogInterface.OnClickListener {

    final RssSettingActivity activity;

    DownloadImageClickListener(RssSettingActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.downloadImageIndex = which;
        activity.prefsEditor = activity.prefs.edit();
        activity.prefsEditor.putInt("RSS_DOWNLOAD_IMAGE_KEY", which);
        activity.prefsEditor.commit();
        
        RssSettingDAO.getInstance().save(activity.createDataOfType(which));
        if (activity.handle != null) {
            activity.handle.sendEmptyMessage(3000);
        }
        // removeDialog(1) discards the managed dialog, so the next showDialog for that id calls
        // onCreateDialog and builds it again.
        activity.removeDialog(1);
    }
}
