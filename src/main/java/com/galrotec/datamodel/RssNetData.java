/*
 * Holds only a static instance slot and an int count, with no methods.
 */
package com.galrotec.datamodel;

public class RssNetData {
	static RssNetData instance = null;
	int count = 0;

}
