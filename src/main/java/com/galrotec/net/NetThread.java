/*
 * Worker thread of NetClient. Workers take messages from the client's messageQueue under the
 * static NetClient.lock and pass each one to handleMessage. currentMessageId shows which message a
 * worker is handling. A worker ends once owner.running turns false.
 */
package com.galrotec.net;

public class NetThread extends Thread
  {
    public int currentMessageId = -1;
    /**
     * volatile so a write from another thread is seen by the loop below.
     */
    public volatile boolean stopped = false;
    volatile int sleepMillis = 100;
    final NetClient owner;

    public NetThread(NetClient owner)
    {
       this.owner = owner;
    }

    @Override
    public void run()
    {
       INetMessage msg = null;
       while ((owner.running))
         {
           synchronized (NetClient.lock)
             {
               while (!stopped)
                 {
                   // A paused client leaves messages queued. Workers wait until a notify, such as
                   // notifyWorkers, after pausing ends.
                   if (owner.messageQueue.size() != 0 && !owner.paused)
                     {
                       msg = (INetMessage) owner.messageQueue.firstElement();
                       // Removal happens inside the lock, so two workers never take the same
                       // message.
                       owner.messageQueue.remove(msg);
                       currentMessageId = msg.getMessageId();
                       break;
                     }
                   try
                     {
                       NetClient.lock.wait();
                     }
                   catch (Exception e)
                     {
                       e.printStackTrace();
                     }
                   // Checked after every wake-up, so a shutdown notify ends the worker even while
                   // messages are still queued.
                   if (!owner.running)
                     return;
                 }
             }
           // handleMessage runs outside the lock so other workers can dequeue meanwhile.
           owner.handleMessage(msg, this);
           try
             {
               // sleepMillis spaces out consecutive requests from this worker.
               Thread.sleep(sleepMillis);
             }
           catch (InterruptedException e1)
             {
               e1.printStackTrace();
             }
           // -1 marks the worker as idle.
           currentMessageId = -1;
         }
    }
  }
