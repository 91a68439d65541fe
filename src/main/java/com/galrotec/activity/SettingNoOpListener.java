package com.galrotec.activity;

import android.content.DialogInterface;

class SettingNoOpListener implements DialogInterface.OnClickListener {

    final RssSettingActivity activity;

    SettingNoOpListener(RssSettingActivity activity) {
        this.activity = activity;
    }


    
    /**
     * Cancel for the picture download dialog; nothing is saved and the dialog closes itself.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
