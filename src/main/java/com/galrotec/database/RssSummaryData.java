/*
 * Plain data holder for one summary row, including optional picture bytes.
 */
package com.galrotec.database;

/**
 * One resource_summary row; itemId is the summary's id within its source. unreadFlag "1" marks it
 * read.
 */
public class RssSummaryData extends Data {
	public int sourceId;
	public String title;
	public String desp;
	public String url;
	public String picUrl;
	public byte[] picData;
	public String lastPubTime;
	/**
	 * New instances start as "0", unread.
	 */
	public String unreadFlag = "0";
}
