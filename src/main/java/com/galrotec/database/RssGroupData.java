/*
 * Group record persisted by RssGroupDAO; priority is stored as note5.
 */
package com.galrotec.database;

public class RssGroupData extends Data {

	public int id;
	public String title;
	public int priority;

	public String reserved1;
	public String reserved2;
}
