/*
 * Persists numbered settings, each an id with an integer stored in offline_flag. save chooses
 * update or insert depending on whether the id exists. insert itself writes without checking, so
 * the existence test happens only through save. querySettings returns every row sorted by id.
 */
package com.galrotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RssSettingDAO extends BaseDAO {
	static RssSettingDAO instance = null;
	Context localContext = null;

	/**
	 * The first call creates the shared instance with null context and table name; later calls
	 * return it.
	 */
	public static RssSettingDAO getInstance() {
		if (instance == null) {
			instance = new RssSettingDAO(null, null);

		}
		return instance;
	}

	public RssSettingDAO(Context context, String tableName) {
		super(context, tableName);
	}

	
	/**
	 * Rows come back ordered by id. In each RssSettingData, itemId is column 0 and value is
	 * offline_flag read as an int; no rows give an empty list.
	 */
	public List querySettings(String whereClause, String[] whereArgs,
			String groupBy) {

		String[] columns = {"id", "offline_flag" };

		List resultList = new ArrayList();
		Cursor cursor = database.query(tableName, columns, null, null,
				null, null, "id");
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			RssSettingData obj = new RssSettingData();

			// 获取单条信息
			obj.itemId = cursor.getInt(0);
			obj.value = cursor.getInt(1);

			// 加入到列表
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
		boolean isExist = exists(String.valueOf(((RssSettingData) obj).itemId));
		if (isExist) {
			update(obj);
		} else {
			insert(obj);
		}

	}

	@Override
	public boolean exists(String key_id) {
		String sql = "SELECT id FROM " + tableName + " WHERE id = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(key_id) });

		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count > 0;
	}

	@Override
	public void insert(Data obj) {
		RssSettingData resObj = (RssSettingData) obj;

			ContentValues values = new ContentValues();

			values.put("id", resObj.itemId);
			values.put("offline_flag", resObj.value);

			database.insert(tableName, null, values);

	}

	@Override
	public void update(Data obj) {
		RssSettingData resObj = (RssSettingData) obj;

		ContentValues values = new ContentValues();
		values.put("id", resObj.itemId);
		values.put("offline_flag", resObj.value);

		// The where argument and the written id are the same value, so the row's id never changes
		// here.
		database.update(tableName, values, "id=?", new String[] { String
				.valueOf(obj.itemId) });
	}

}
