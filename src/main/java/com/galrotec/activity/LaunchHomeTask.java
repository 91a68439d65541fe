/*
 * Moves from the launch screen to the home screen. It starts the home activity with
 * FLAG_ACTIVITY_CLEAR_TOP, starts the shared image download client, then finishes the launch
 * activity.
 */
package com.galrotec.activity;

import android.content.Intent;

import com.galrotec.command.RssImageDownloadCMD;

class LaunchHomeTask implements Runnable {

    final RssLanchActivity activity;


    LaunchHomeTask(RssLanchActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        Intent intent = new Intent(activity, RssHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        RssImageDownloadCMD.startClient();
        activity.finish();
    }
}
