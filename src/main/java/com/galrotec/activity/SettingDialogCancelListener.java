/*
 * Cancel button handler for the picture download dialog. It saves nothing and leaves closing to
 * the dialog itself.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

class SettingDialogCancelListener implements DialogInterface.OnClickListener {

    final RssSettingActivity activity;


    SettingDialogCancelListener(RssSettingActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
