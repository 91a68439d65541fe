/*
 * Stores the choice from the picture download dialog that onCreateDialog builds with intervalIndex
 * preselected. The choice goes into the activity, the preferences and a saved Setting, and the
 * handler gets message 3000.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

import com.galrotec.database.RssSettingDAO;

class DownloadImageDialogListener implements DialogInterface.OnClickListener {

    final RssSettingActivity activity;

    DownloadImageDialogListener(RssSettingActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.downloadImageIndex = which;
        activity.prefsEditor = activity.prefs.edit();
        activity.prefsEditor.putInt("RSS_DOWNLOAD_IMAGE_KEY", which);
        activity.prefsEditor.commit();
        // The same index is also passed through createDataOfType and saved as a Setting.
        RssSettingDAO.getInstance().save(activity.createDataOfType(which));
        if (activity.handle != null) {
            activity.handle.sendEmptyMessage(3000);
        }
        // Removing dialog 1 makes the next showDialog(1) run onCreateDialog again instead of
        // reusing this dialog.
        activity.removeDialog(1);
    }
}
