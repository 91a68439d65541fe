/*
 * Stores the offline-period choice from the offline settings dialog.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

import com.galrotec.database.RssSettingDAO;

class OfflineClickListener implements DialogInterface.OnClickListener {

    final RssSettingActivity activity;


    OfflineClickListener(RssSettingActivity activity) {
        this.activity = activity;
    }



    @Override
	public void onClick(DialogInterface dialog, int which) {

        activity.offlineIndex = which;
        // extraIndex is what onCreateDialog preselects and the settings row displays, so it
        // changes together with offlineIndex.
        activity.extraIndex = which;
        activity.prefsEditor = activity.prefs.edit();
        activity.prefsEditor.putInt("RSS_OFFLINE_KEY", which);
        activity.prefsEditor.commit();
        // createDataOfType maps 0, 1 and 2 to the 7, 3 and 1 offline constants before saving.
        RssSettingDAO.getInstance().save(activity.createDataOfType(which));
        if (activity.handle != null) {
            activity.handle.sendEmptyMessage(3000);
        }
        // Dropping dialog 2 makes the next showDialog rebuild it with the new extraIndex checked.
        activity.removeDialog(2);
    }
}
