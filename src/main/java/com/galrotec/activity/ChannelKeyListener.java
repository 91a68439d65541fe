package com.galrotec.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

class ChannelKeyListener implements View.OnKeyListener {

    final RssHomeActivity activity;

    ChannelKeyListener(RssHomeActivity activity) {
        this.activity = activity;
    }


    

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        boolean handled = false;

        // Any key down, whatever its keyCode, opens the channel screen and consumes the event;
        // other actions pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            Intent intent = new Intent(activity, RssChannelActivity.class);
            activity.startActivityForResult(intent, 601);
            handled = true;
        }

        return handled;
    }
}
