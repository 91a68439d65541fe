/*
 * Stores favorite feed items in one table and returns them newest first. queryFavorites maps each
 * row to an RssFavoriteData and puts the row's uid into sortOrder. deleteFavorite and update then
 * find the row by that uid. save inserts only when no row has the same id, so saving a favorite
 * twice leaves one row. insert stamps add_million_time, the column queryFavorites sorts on in
 * descending order.
 */
package com.galrotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RssFavoriteDAO extends BaseDAO {
	static RssFavoriteDAO instance = null;
	Context localContext = null;

	/**
	 * Creates the shared instance on the first call, passing null for both context and table name,
	 * and returns that same object on later calls.
	 */
	public static RssFavoriteDAO getInstance() {
		if (instance == null) {
			instance = new RssFavoriteDAO(null, null);

		}
		return instance;
	}

	public RssFavoriteDAO(Context context, String tableName) {
		super(context, tableName);
	}

	/**
	 * Order matters: queryFavorites reads these by index, from 0 for uid through 6 for
	 * last_pub_time.
	 */
	String[] columns = { "uid", "id", "title", "desp", "url", "pic_url",
			"last_pub_time" };

	public List queryFavorites(String whereClause, String[] whereArgs,
			String groupBy) {

		List resultList = new ArrayList();
		Cursor cursor = database.query(tableName, columns, whereClause,
				whereArgs, null, null, "add_million_time desc");
		cursor.moveToFirst();

		// With no matching rows, moveToFirst leaves the cursor past the last row, so the loop
		// never runs and an empty list is returned.
		while (!cursor.isAfterLast()) {
			RssFavoriteData obj = new RssFavoriteData();

			// 获取单条信息
			obj.sortOrder = cursor.getInt(0);
			obj.itemId = cursor.getInt(1);
			obj.title = cursor.getString(2);
			obj.desp = cursor.getString(3);
			obj.url = cursor.getString(4);
			obj.picUrl = cursor.getString(5);
			obj.lastPubTime = cursor.getString(6);

			// 加入到列表
			resultList.add(obj);

			cursor.moveToNext();
		}

		if (cursor != null) { // 关闭cursor
			cursor.close();
		}
		return resultList;
	}

	public void deleteFavorite(Data obj) {
		RssFavoriteData favoriteObj = (RssFavoriteData) obj;
		// Deletes by uid rather than id, so obj must come from queryFavorites, whose sortOrder
		// holds the uid.
		database.delete(tableName, "uid=?", new String[] { String.valueOf(favoriteObj.sortOrder) });

	}

	@Override
	public void save(Data obj) {
		// An existing id makes save do nothing, so a stored favorite is never overwritten here;
		// the other DAOs update instead.
		boolean isExist = exists(String.valueOf(((RssFavoriteData) obj).itemId));
		if (!isExist) {
			insert(obj);
		}
	}

	@Override
	public boolean exists(String key_id) {
		String sql = "SELECT id FROM " + tableName + " WHERE id = ? ";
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

		RssFavoriteData favoriteObj = (RssFavoriteData) obj;

		ContentValues values = new ContentValues();
		values.put("id", favoriteObj.itemId);
		values.put("title", favoriteObj.title);
		values.put("desp", favoriteObj.desp);
		values.put("url", favoriteObj.url);
		values.put("pic_url", favoriteObj.picUrl);
		values.put("last_pub_time", favoriteObj.lastPubTime);
		values.put("add_million_time", System.currentTimeMillis());

		database.insert(tableName, null, values);

	}

	public int countFavorites() {
		// count(id) counts rows whose id is not null. The single result row is read at index 0,
		// and 0 is returned when the cursor is null or empty.
		String sql = "SELECT count(id) FROM " + tableName;
		Cursor cursor = database.rawQuery(sql, null);

		int count = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	@Override
	public void update(Data obj) {
		RssFavoriteData favoriteObj = (RssFavoriteData) obj;
		ContentValues values = new ContentValues();
		values.put("title", favoriteObj.title);
		values.put("desp", favoriteObj.desp);
		values.put("url", favoriteObj.url);
		values.put("pic_url", favoriteObj.picUrl);
		values.put("last_pub_time", favoriteObj.lastPubTime);

		// sortOrder holds the uid that queryFavorites read, as deleteFavorite expects.
		database.update(tableName, values, "uid=?",
				new String[] { String.valueOf(obj.sortOrder) });
	}

}
