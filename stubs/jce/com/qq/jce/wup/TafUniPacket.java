// Stand-in for the maker's WUP packet library, written from this app's callers.
package com.qq.jce.wup;

/**
 * A server's reply packet; a result code other than 0 means the call failed.
 */
public class TafUniPacket extends UniPacket {

	public int getTafResultCode() {
		return resultCode;
	}

	public void setTafResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
