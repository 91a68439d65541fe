/*
 * Three-level priority queue of INetMessage objects held in Vectors. enqueue files a message by
 * priority byte, poll removes the oldest message from the highest non-empty level, and
 * containsMessage searches one level for a matching id. The synchronized methods share this
 * object's monitor. The paused flag is static and read without locking, so pausing any instance
 * holds back low-priority polling in all of them.
 */
package com.galrotec.net;

import java.util.Vector;

/*
 * 客户端网络请求队列(HttpMessage)
 */
public class RssTaskVector
{

    public Vector lowQueue = new Vector();
    public Vector highQueue = new Vector();
    public Vector mediumQueue = new Vector();
    private Object lock = new Object();
    private static boolean paused = false;

    /**
     * Returns null when nothing can be taken, including when only low-priority messages remain
     * while paused.
     */
    public synchronized INetMessage poll()
    {
        INetMessage message = null;
        if ( !highQueue.isEmpty() )
        {
            message = ( INetMessage ) highQueue.firstElement();
            highQueue.remove( message );
        }
        else if ( !mediumQueue.isEmpty() )
        {
            message = ( INetMessage ) mediumQueue.firstElement();
            mediumQueue.remove( message );
        }
        else if ( !paused && !lowQueue.isEmpty() )
        {
            message = ( INetMessage ) lowQueue.firstElement();
            lowQueue.remove( message );
        }
        return message;
    }

    // Priorities 0 and 2 go to the high queue, 1 to the medium queue, 3 to the low queue.
    public synchronized void enqueue( INetMessage msg, byte aPriority )
    {
        // Any other priority value drops the message without notice.
        switch( aPriority )
        {
            case 3:
            {
                lowQueue.add( msg );
                break;
            }
            case 1:
            {
                mediumQueue.add( msg );
                break;
            }
            case 2:
            {
                highQueue.add( msg );
                break;
            }
            case 0:
            {
                highQueue.add( msg );
                break;
            }
        }
    }

    /**
     * Not synchronized: it writes the static flag that every instance shares.
     */
    public void setPaused( boolean val )
    {
        paused = val;
    }

    public synchronized int size()
    {
        int i = lowQueue.size() + highQueue.size() + mediumQueue.size();
        return i;
    }

    /**
     * Only the queue for mPriority is searched, and its elements are cast to HttpMessage; queued
     * entries with id 0 never match, so a message with id 7 and priority 2 is looked for in the
     * high queue alone.
     */
    public synchronized boolean containsMessage( INetMessage msg , byte mPriority )
    {
        switch ( mPriority )
        {
            case 3:
            {
                for ( int i = 0; i < lowQueue.size(); i++ )
                {
                    HttpMessage msgInVector = ( HttpMessage ) lowQueue.get( i );
                    if ( msgInVector.getId() != 0 )
                    {
                        if ( msgInVector.getId() == msg.getId() )
                        {
                            return true;
                        }
                    }
                }
                return false;
            }
            case 1:
            {
                for ( int i = 0; i < mediumQueue.size(); i++ )
                {
                    HttpMessage msgInVector = ( HttpMessage ) mediumQueue.get( i );
                    if ( msgInVector.getId() != 0 )
                    {
                        if ( msgInVector.getId() == msg.getId() )
                        {
                            return true;
                        }
                    }
                }
                return false;
            }
            case 2:
            // Priorities 2 and 0 share the high queue, as in enqueue; any other value falls
            // through to false.
            case 0:
            {
                for ( int i = 0; i < highQueue.size(); i++ )
                {
                    HttpMessage msgInVector = ( HttpMessage ) highQueue.get( i );
                    if ( msgInVector.getId() != 0 )
                    {
                        if ( msgInVector.getId() == msg.getId() )
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public synchronized int lowQueueSize()
    {
        return lowQueue.size();
    }

    public synchronized void clearLowQueue()
    {
        lowQueue.removeAllElements();
        return;
    }

    public synchronized void clearMediumQueue()
    {
        mediumQueue.removeAllElements();
        return;
    }
    
    public synchronized void clearAll()
    {
    	highQueue.removeAllElements();
        mediumQueue.removeAllElements();
        lowQueue.removeAllElements();
        return;
    }

    /**
     * Same effect as clearAll: all three queues are emptied.
     */
    public synchronized void clear()
    {
        clearAll();
        return;
    }
    
    public boolean isPaused()
    {
        return paused;
    }

}
