// Stand-in for the maker's JCE serialization library, written from this app's callers.
package com.qq.taf.jce;

/**
 * A struct that writes its fields under fixed tags and reads them back from the same tags.
 */
public abstract class JceStruct implements Cloneable {

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);

	public void display(StringBuilder sb, int level) {
	}
}
