/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whatever button index it
 * receives.
 */
package com.galrotec.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final RssHomeActivity activity;


    DismissDialogListener(RssHomeActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
