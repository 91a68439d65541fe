/*
 * RssHandle that also keeps the launch activity it was made for.
 */
package com.galrotec.activity;

class LanchHandle extends RssHandle {

    final RssLanchActivity activity;

    LanchHandle(RssLanchActivity activity, int i) {
        super(i);
        this.activity = activity;
    }


}
