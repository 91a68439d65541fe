/*
 * Contract for queued messages. NetClient reads only the id, and 0 is never a duplicate.
 */
package com.galrotec.net;

public abstract interface INetMessage
{
	public abstract int getMessageId();
}
