// Stand-in for the maker's JCE serialization library, written from this app's callers.
package com.qq.taf.jce;

import java.util.Objects;

public final class JceUtil {
	private JceUtil() {
	}

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
