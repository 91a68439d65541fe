/*
 * Cancel button handler for the offline settings dialog. It does nothing, so the stored choice is
 * unchanged while the dialog closes.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

class OfflineNoOpListener implements DialogInterface.OnClickListener {

    final RssSettingActivity activity;

    OfflineNoOpListener(RssSettingActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
