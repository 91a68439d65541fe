/*
 * Holds a version number, sign string and update text, set once in the constructor and exposed
 * read-only.
 */
package com.tencent.qphone.base.util;

public class MulCoreInfo {

	private int version;
	private String sign;
	private String updateInfo;
	public MulCoreInfo(int version, String sign, String updateInfo) {
		this.version = version;
		this.sign = sign;
		this.updateInfo = updateInfo;
	}
	public int getVersion() {
		return version;
	}
	public String getSign() {
		return sign;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	
	
}
