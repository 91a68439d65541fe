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

        // The centre and enter keys open the channel screen and consume the event; other keys,
        // such as back and the arrows, pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {

            Intent intent = new Intent(activity, RssChannelActivity.class);
            activity.startActivityForResult(intent, 601);
            handled = true;
        }

        return handled;
    }
}
