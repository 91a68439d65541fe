package com.galrotec.database;

/**
 * offlineFlag is an int here, while RssMainbodyData keeps it as a string.
 */
public class RssSettingData extends Data {
	public int offlineFlag = 0;
}
