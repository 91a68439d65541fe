/*
 * Keeps feed groups keyed by id. save checks for the id and then updates that row or inserts a new
 * one, so through save each id maps to one row. insert and update both write id, title and note5,
 * which is taken from priority. queryGroups returns every row with id and title only, in the order
 * the database yields them.
 */
package com.galrotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RssGroupDAO extends BaseDAO {
	static RssGroupDAO instance = null;
	Context localContext = null;

	/**
	 * Creates the shared instance once with null context and table name, and returns it on every
	 * later call.
	 */
	public static RssGroupDAO getInstance() {
		if (instance == null) {
			instance = new RssGroupDAO(null, null);

		}
		return instance;
	}

	public RssGroupDAO(Context context, String tableName) {
		super(context, tableName);
	}

	/**
	 * Each row becomes an RssGroupData with only id and title set; an empty table gives an empty
	 * list.
	 */
	public List queryGroups(String whereClause, String[] whereArgs,
			String groupBy) {

		List resultList = new ArrayList();
		String[] columns = { "id", "title" };
		Cursor cursor = database.query(tableName, columns, null, null,
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RssGroupData obj = new RssGroupData();

			// 获取单条信息
			obj.id = cursor.getInt(0);
			obj.title = cursor.getString(1);

			resultList.add(obj);
			cursor.moveToNext();

		}

		if (cursor != null) { // 关闭cursor
			cursor.close();
		}
		return resultList;
	}

	@Override
	public void save(Data obj) {

		boolean isExist = exists(String.valueOf(((RssGroupData) obj).id));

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

	public void clearAll() {
		database.delete(tableName, null, null);

	}

	@Override
	public void insert(Data obj) {

		RssGroupData groupObj = (RssGroupData) obj;

		ContentValues values = new ContentValues();
		values.put("id", groupObj.id);
		values.put("title", groupObj.title);

		// note5 is stored from priority but is never read back by queryGroups.
		values.put("note5", groupObj.priority);

		database.insert(tableName, null, values);
	}

	@Override
	public void update(Data obj) {

		RssGroupData groupObj = (RssGroupData) obj;
		ContentValues values = new ContentValues();

		values.put("id", groupObj.id);
		values.put("title", groupObj.title);
		values.put("note5", groupObj.priority);

		// Matches on the same id it writes, so the row's id stays unchanged.
		database.update(tableName, values, "id=?",
				new String[] { String.valueOf(groupObj.id) });
	}

}
