/*
 * Holds the account sync permission name as a constant string.
 */
package com.tencent.qphone;

public final class Manifest {
	public static final class permission {
		public static final String sync =  "com.tencent.msf.permission.account.sync";
	}
}
