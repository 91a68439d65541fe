package com.galrotec.database;

/**
 * One setting: itemId names it and value, stored in offline_flag, holds the chosen index.
 */
public class RssSettingData extends Data {
	public int value = 0;
}
