/*
 * Runs a fixed pool of worker threads fed from one shared Vector queue, with subclasses supplying
 * handleMessage. enqueue adds messages under the static lock and wakes waiters. Because lock is
 * static, every NetClient instance shares one monitor, so notifyAll from any client reaches any
 * thread waiting on it.
 */
package com.galrotec.net;

import java.util.Vector;

public abstract class NetClient implements ICommunicator {
	static int[] lock = new int[0];
	private boolean initialized = false;
	public volatile boolean running = false;
	public volatile boolean paused = false;
	private int maxQueueSize = 0;
	private int threadCount = 0;
	private NetThread[] threads;
	public Vector messageQueue = new Vector();

	public NetClient(int threadCount, int maxQueueSize, int priority,
			int sleepMillis) {
		this.threadCount = threadCount;
		this.maxQueueSize = maxQueueSize;
		// Threads are created here but do not start until start() is called.
		threads = new NetThread[threadCount];
		for (int i = 0; i < threadCount; i++) {
			threads[i] = new NetThread(this);
			threads[i].setPriority(priority);
			threads[i].sleepMillis = sleepMillis;
		}
	}

	private void stopAll() {
		synchronized (lock) {
			messageQueue.removeAllElements();
			lock.notifyAll();
		}
		for (int i = 0; i < threadCount; i++) {
			threads[i].stopped = true;
		}
	}

	/**
	 * Returns -1 when refused: a null message, a full queue (maxQueueSize 0 refuses everything),
	 * or a pending message with the same nonzero id. Otherwise it returns the message's id, which
	 * can be 0.
	 */
	public int enqueue(INetMessage queuedMessage) {
		int id = -1;// 消息的编号
		synchronized (lock) {
			if ((queuedMessage != null)// 1保证消息不为空
					&& (messageQueue.size() < maxQueueSize)// 2保证队列大小不能超出最大队列
					&& (!hasPendingMessage(queuedMessage)))// 3保证队列内没有重复的命令对象
			{
				messageQueue.addElement(queuedMessage);// 4 将该命令对象加入到消息队列中
				lock.notifyAll();// 唤醒所有在lock对象上wait的对象
				id = queuedMessage.getMessageId();// 取得该命令对象的ID
			}
		}
		return id;
	}

	/**
	 * 该调用使该通信器开始工作
	 * 
	 */
	public void start() {
		// A Java thread starts only once, so calling start after stop throws
		// IllegalThreadStateException.
		if (!running) {
			running = true;
			for (int i = 0; i < threadCount; i++) {
				threads[i].start();
			}
		}
	}

	protected abstract void handleMessage(INetMessage msg,
			NetThread thread);

	/**
	 * 停止该通信器
	 * 
	 */
	public void stop() {
		running = false;
		stopAll();// 如果不调用该方法则Thread不能正常结束
	}

	/**
	 * Any INetMessage may be queued and is compared by its id. Id 0 never counts as a match.
	 */
	public boolean hasPendingMessage(INetMessage queuedMessage) {
		boolean hasPending = false;
		synchronized (lock) {
			for (int i = 0; i < messageQueue.size(); i++) {
				INetMessage pendingMessage = (INetMessage) messageQueue.get(i);
				if ((pendingMessage.getMessageId() == 0)
						|| (pendingMessage.getMessageId() != queuedMessage
								.getMessageId())) {
					continue;
				}
				hasPending = true;
				break;
			}
		}
		return hasPending;
	}

	public void clearQueue() {
		synchronized (lock) {
			messageQueue.removeAllElements();
			lock.notifyAll();
		}
	}

	public void notifyWorkers() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Messages with id 0 are not counted, so a queue holding only MicroMessages reports 0.
	 */
	public int getPendingCount() {
		int cnt = 0;
		synchronized (lock) {
			for (int i = 0; i < messageQueue.size(); i++) {
				INetMessage pendingMessage = (INetMessage) messageQueue.get(i);
				if (pendingMessage.getMessageId() != 0) {
					cnt++;
				}
			}
		}
		return cnt;
	}
}
