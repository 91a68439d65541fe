/*
 * Plain data holder for a favorite article's title, description, link, picture and date.
 */
package com.galrotec.database;

/**
 * One rss_favorite row; sortOrder is its uid.
 */
public class RssFavoriteData extends Data {
	public String title;
	public String desp;
	public String url;
	public String picUrl;
	public String lastPubTime;
}
