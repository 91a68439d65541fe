/*
 * Stores article body HTML for each item and source. save calls update when any row has the item's
 * id and calls insert otherwise. insert checks again with existsForSource and writes only when no
 * row has that id and source_id pair. update rewrites source_id, html_data and offline_flag on
 * every row with the id.
 */
package com.galrotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class RssMainbodyDAO extends BaseDAO {

	static RssMainbodyDAO instance = null;
	Context localContext = null;
	String[] columns = { "uid", "id", "source_id", "html_data", "offline_flag" };

	public RssMainbodyDAO(Context context, String tableName) {
		super(context, tableName);
	}

	@Override
	public void save(Data obj) {
		boolean isExist = exists(String.valueOf(((RssMainbodyData) obj).itemId));
		if (isExist) {
			update(obj);
		} else {
			insert(obj);
		}
	}

	@Override
	public boolean exists(String key_id) {
		String sql = "SELECT id FROM " + tableName + " WHERE id = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { key_id });

		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count > 0;
	}

	/**
	 * True when a row matches both ids. For item 5 and source 3, a row with id 5 and source_id 2
	 * does not count.
	 */
	public boolean existsForSource(String itemId, String sourceId) {
		String sql = "SELECT id FROM " + tableName
				+ " WHERE id = ? and source_id= ?";
		Cursor cursor = database.rawQuery(sql,
				new String[] { itemId, sourceId });

		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count > 0;
	}

	@Override
	public void insert(Data obj) {

		RssMainbodyData mainObj = (RssMainbodyData) obj;

		ContentValues values = new ContentValues();
		boolean isExist = existsForSource(Integer.toString(mainObj.itemId),
				Integer.toString(mainObj.sourceId));
		if (!isExist) {
			values.put("id", mainObj.itemId);
			values.put("source_id", mainObj.sourceId);
			values.put("html_data", mainObj.htmlData);
			values.put("offline_flag", mainObj.offlineFlag);

			database.insert(tableName, null, values);
		}
	}

	@Override
	public void update(Data obj) {

		RssMainbodyData mainObj = (RssMainbodyData) obj;
		ContentValues values = new ContentValues();

		values.put("source_id", mainObj.sourceId);
		values.put("html_data", mainObj.htmlData);
		values.put("offline_flag", mainObj.offlineFlag);

		// Keyed on id alone, so this call can move a row to the object's sourceId.
		database.update(tableName, values, "id=?",
				new String[] { String.valueOf(obj.itemId) });

	}
}
