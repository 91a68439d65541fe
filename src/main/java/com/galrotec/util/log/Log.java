/*
 * Has no members, and its private constructor prevents instances from being created.
 */
package com.galrotec.util.log;

public class Log {
	private Log() {
	};
}
