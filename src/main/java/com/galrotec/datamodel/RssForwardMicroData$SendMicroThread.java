package com.galrotec.datamodel;

import com.galrotec.net.INetMessage;

/**
 * Sends queued messages oldest first, at most one per intervalMs.
 */
public class RssForwardMicroData$SendMicroThread extends Thread {
	final RssForwardMicroData owner;
	private volatile int intervalMs = 1000;

	public RssForwardMicroData$SendMicroThread(RssForwardMicroData paramForwardMicroData) {
		this.owner = paramForwardMicroData;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (RssForwardMicroData.lock) {
				if ((this.owner.pendingMessages.size() != 0)&& (this.owner.canSend == true)) {
					// While not logged in, the head message stays queued and is retried each
					// interval.
					if (this.owner.loggedIn) {
						INetMessage localMessage = (INetMessage) owner.pendingMessages.firstElement();
						RssForwardMicroData.sendQueued(owner, localMessage);
						owner.pendingMessages.remove(localMessage);
					}
				}else{
					// With an empty queue it enables sending and waits for enqueueMessage to
					// notify.
					try{
						owner.canSend = true;
						RssForwardMicroData.lock.wait();
					} catch (Exception localException1) {
						localException1.printStackTrace();
					}
				}
			}
			// Sleeps without the lock, so enqueueMessage is not held up meanwhile.
			try {
				Thread.sleep(intervalMs);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
		}
	}
}
