/*
 * Confirms logout. The home activity logs out and restarts the launch screen with LOGOUT_FLAG_KEY
 * set to 1 and FLAG_ACTIVITY_CLEAR_TOP, then clears its handle and finishes.
 */
package com.galrotec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class LogoutDialogListener implements DialogInterface.OnClickListener {

    final RssHomeActivity activity;

    LogoutDialogListener(RssHomeActivity activity) {
        this.activity = activity;
    }


    
    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.logout();
        Bundle extras = new Bundle();
        extras.putInt("LOGOUT_FLAG_KEY", 1);
        Intent intent = new Intent(activity, RssLanchActivity.class);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Once handle is null, sends guarded by a null check no longer go through it.
        activity.handle = null;
        activity.finish();
    
    }
}
