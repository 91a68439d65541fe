/*
 * Plain data holder for a source, with icon bytes, headline fields and several counters.
 */
package com.galrotec.database;

/**
 * One rss_source row. checkFlag "1" marks a subscribed source.
 */
public class RssSourceData extends Data {
	public int groupId;
	public String title;
	public String url;
	public String desp;
	public String iconUrl;
	public byte[] iconImage;
	/**
	 * Defaults to "0", so a new instance starts unsubscribed.
	 */
	public String checkFlag = "0";
	public String headlineName;
	public String headlineDesp;
	public String headlineIconUrl;
	public byte[] headlineIconImage;
	public int newUnreadCount;
	public int localUnreadCount;
	public int pvCount;
	public int priority;
	public int maxId;
}
