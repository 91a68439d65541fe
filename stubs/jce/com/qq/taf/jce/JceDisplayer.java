// Stand-in for the maker's JCE serialization library, written from this app's callers.
package com.qq.taf.jce;

/**
 * Appends one indented "name: value" line per field; a struct's fields follow one level deeper.
 */
public class JceDisplayer {
	private final StringBuilder sb;
	private final int level;

	public JceDisplayer(StringBuilder sb, int level) {
		this.sb = sb;
		this.level = level;
	}

	public JceDisplayer display(Object value, String name) {
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
		sb.append(name).append(": ");
		if (value instanceof JceStruct) {
			sb.append('\n');
			((JceStruct) value).display(sb, level + 1);
		} else {
			sb.append(value).append('\n');
		}
		return this;
	}
}
