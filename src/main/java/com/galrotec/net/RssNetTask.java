/*
 * Thread that POSTs requestData to a fixed feed server through Http.requestBytes and reports each
 * stage to its listener. The setters must be called before start, and without a listener nothing
 * is sent.
 */
package com.galrotec.net;

import android.os.Bundle;

public class RssNetTask extends Thread
{
    private RssNetListener listener;
    private byte[] requestData;
    private Bundle extras = null;
    private int type = -1;

    public void setType( int aType )
    {
        type = aType;
    }

    public void setExtras( Bundle aBundle )
    {
        extras = aBundle;
    }

    public void setListener( RssNetListener aListener )
    {
        listener = aListener;
    }

    public void setRequestData( byte[] aData )
    {
        requestData = aData;
    }

    @Override
    public void run()
    {
        if ( listener != null )
        {
            try
            {
                listener.onStart( type );
                byte[] res = Http.requestBytes( "http://feeds.example:8080", requestData, "POST", null );
                // If onSuccess throws, the catch below also calls onError for the same request.
                listener.onSuccess( res, type );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                // Every failure, including a non-200 status, is reported with exit code -1 and one
                // fixed timeout message, whatever the cause.
                listener.onError( extras, -1, "网络连接超时，请重试。" );
            }
            finally
            {
                // onComplete and then onFinish run after either outcome.
                listener.onComplete();
                listener.onFinish( extras );
            }
        }
    }
}
