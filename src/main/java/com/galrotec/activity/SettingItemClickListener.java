/*
 * Routes taps on the three settings rows. The first two open their choice dialogs. Otherwise the
 * login screen opens, with a request code that tells whether credentials are already stored.
 */
package com.galrotec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galrotec.datamodel.RssForwardMicroData;
import com.galrotec.util.RssUtil;

class SettingItemClickListener implements AdapterView.OnItemClickListener {

    final RssSettingActivity activity;


    SettingItemClickListener(RssSettingActivity activity) {
        this.activity = activity;
    }

    
    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {

        // Row 1 opens its dialog only when an SD card is mounted; otherwise it falls through to
        // the login branch like row 2.
        if ((position == 1 && RssUtil.isSdCardMounted()) || position == 0) {

            activity.switchType(position + 1);
            // The dialog id is the row plus one, so row 0 shows 1 and row 1 shows 2.
            activity.showDialog(position + 1);

        } else {
            String account = RssForwardMicroData.getInstance().getAccount();
            String password = RssForwardMicroData.getInstance().getPassword();

            // A blank value counts as null: a whitespace-only account or password gives code 607,
            // and full credentials give 700.
            if (account == null || account.trim().length() <= 0 || password == null || password.trim().length() <= 0) {

                Intent intent = new Intent(activity, RssLoginActivity.class);
                activity.startActivityForResult(intent, 607);

            } else {
                Intent intent = new Intent(activity, RssLoginActivity.class);
                activity.startActivityForResult(intent, 700);
            }
        }
    }
}
