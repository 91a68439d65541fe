/*
 * Background sender that drains owner.pendingMessages under the shared RssForwardMicroData.lock.
 * Each head message goes to RssForwardMicroData.sendQueued and is removed only afterwards. The
 * thread sleeps intervalMs between passes.
 */
package com.galrotec.datamodel;

import com.galrotec.net.INetMessage;

/**
 * Sends queued messages oldest first, at most one per intervalMs.
 */
public class SendMicroThread extends Thread {
	final RssForwardMicroData owner;
	private volatile int intervalMs = 1000;

	public SendMicroThread(RssForwardMicroData owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (RssForwardMicroData.lock) {
				// The else branch also runs when messages are queued but canSend is false: it sets
				// canSend and waits, so sending resumes only after a notify on the lock.
				if ((this.owner.pendingMessages.size() != 0)&& (this.owner.canSend == true)) {
					// While not logged in, the head message stays queued and is retried each
					// interval.
					if (this.owner.loggedIn) {
						INetMessage message = (INetMessage) owner.pendingMessages.firstElement();
						RssForwardMicroData.sendQueued(owner, message);
						owner.pendingMessages.remove(message);
					}
				}else{
					// With an empty queue it enables sending and waits for enqueueMessage to
					// notify.
					try{
						owner.canSend = true;
						RssForwardMicroData.lock.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Sleeps without the lock, so enqueueMessage is not held up meanwhile.
			try {
				Thread.sleep(intervalMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
