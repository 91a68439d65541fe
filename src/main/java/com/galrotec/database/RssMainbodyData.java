/*
 * Item body fields; RssMainbodyDAO persists sourceId, htmlData and offlineFlag only.
 */
package com.galrotec.database;

public class RssMainbodyData extends Data {

	public int sourceId = 0;
	public String htmlData = "";
	public String url = "";
	public String offlineFlag = "0";
	public String sourceTitle = "";

}
