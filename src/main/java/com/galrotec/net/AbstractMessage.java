/*
 * Base for queued network messages: holds the id NetClient uses to spot duplicates, a cancel flag
 * saveResponse checks, and a payload slot.
 */
package com.galrotec.net;

public abstract class AbstractMessage implements INetMessage {
	private static int idSeed = 0;
	private String name = "NetMsg";

	private int messageId = 0; // 消息ID号
	protected volatile boolean canceled = false;

	protected Object payload = null;

	@Override
	public final int getMessageId() {
		return messageId;
	}

	public final int setMessageId(int id) {
		messageId = id;
		return messageId;
	}

	@Override
	public String toString() {
		return name + "[Id=" + getMessageId() + "]";
	}
}
