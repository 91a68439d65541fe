/*
 * Converts between byte arrays and uppercase hexadecimal text, two digits per byte.
 */
package com.tencent.qphone.base.util;

public class HexUtil {
	public static String bytes2HexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps a negative byte from sign-extending, so -1 becomes FF.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] hexStr2Bytes(String hex) {
		// An odd-length string loses its last character; for example, "ABC" gives the single byte
		// 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
