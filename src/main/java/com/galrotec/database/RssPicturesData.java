/*
 * Holds the raw picture bytes that RssPicturesDAO writes to pic_data.
 */
package com.galrotec.database;

public class RssPicturesData extends Data {
	
	public byte picData[];	

}
