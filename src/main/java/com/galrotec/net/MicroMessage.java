/*
 * Key/value message whose id is always 0, so NetClient never sees it as a duplicate and
 * getPendingCount never counts it.
 */
package com.galrotec.net;

public class MicroMessage implements INetMessage {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getMessageId() {
		return 0;
	}
}
