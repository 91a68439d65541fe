/*
 * Passes each encrypt and decrypt call straight to the single CryptorImpl instance that each
 * Cryptor holds.
 */
package com.tencent.qphone.base.util;

public class Cryptor {
	CryptorImpl impl = new CryptorImpl();

	public byte[] decrypt(byte[] in, int offset, int len, byte[] key) {
		return this.impl.decrypt(in, offset, len, key);
	}

	public byte[] decrypt(byte[] src, byte[] newKey) {
		return this.impl.decrypt(src, newKey);
	}

	public byte[] encrypt(byte[] buff, byte[] key) {
		return this.impl.encrypt(buff, key);
	}
}
