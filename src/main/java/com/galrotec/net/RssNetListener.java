/*
 * Callbacks a network task calls around one request, in the order start, success or error, then
 * completion and finish.
 */
package com.galrotec.net;

import android.os.Bundle;

public interface RssNetListener
{
    void onStart( int aType );

    void onFinish( Bundle aExtras );

    void onError( Bundle aExtras, int aExitCode, String aMsg );

    void onSuccess( byte[] data, int type );

    void onComplete();
}
