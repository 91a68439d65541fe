// Stand-in for the maker's WUP packet library, written from this app's callers.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

/**
 * A call to a servant's function: the servant and function names, a result code, and the named
 * values of UniAttribute.
 */
public class UniPacket extends UniAttribute {
	protected String servantName = "";
	protected String funcName = "";
	protected int resultCode = 0;

	public void setServantName(String servantName) {
		this.servantName = servantName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncName() {
		return funcName;
	}

	@Override
	public byte[] encode() {
		JceOutputStream os = new JceOutputStream();
		os.write(servantName, 1);
		os.write(funcName, 2);
		os.write(resultCode, 3);
		os.write(super.encode(), 4);
		return os.toByteArray();
	}

	/** Throws on data that is not a packet. */
	@Override
	public void decode(byte[] data) {
		JceInputStream is = new JceInputStream(data);
		servantName = is.readString(1, true);
		funcName = is.readString(2, true);
		resultCode = is.read(0, 3, true);
		super.decode((byte[]) is.read(new byte[0], 4, true));
	}
}
