package com.galrotec.database;

/**
 * Defaults are source 0, empty HTML, and offlineFlag "0" kept as text.
 */
public class RssMainbodyData extends Data {

	public int sourceId = 0;
	public String htmlData = "";
	public String reserved1 = "";
	public String offlineFlag = "0";
	public String reserved2 = "";

}
