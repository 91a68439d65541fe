/*
 * Caches picture bytes for each item id. save updates the row when the id exists and inserts
 * otherwise. insert repeats the existence check, so a direct call never adds a second row for an
 * id. update rewrites id and pic_data for that id.
 */
package com.galrotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class RssPicturesDAO extends BaseDAO {
	
	static RssPicturesDAO instance = null;
	Context localContext = null;
	
	/**
	 * Builds the one shared instance on first use, with null context and table name.
	 */
	public static RssPicturesDAO getInstance() {
		if (instance == null) {
			instance = new RssPicturesDAO(null, null);

		}
		return instance;
	}


	public RssPicturesDAO(Context context, String tableName) {
		super(context, tableName);		
	}


	@Override
	public void save(Data obj) {
		boolean isExist = exists(String.valueOf(((RssPicturesData) obj).itemId));
		if (isExist) {
			update(obj);
		} else {
			insert(obj);
		}

	}

	@Override
	public boolean exists(String key_id) {
		String sql = "SELECT id FROM " + tableName + " WHERE id = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String
				.valueOf(key_id) });

		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count > 0;
	}

	@Override
	public void insert(Data obj) {
		RssPicturesData resObj = (RssPicturesData) obj;
		boolean isExist = exists(Integer.toString(resObj.itemId));

		if (!isExist) {
			ContentValues values = new ContentValues();
			values.put("id", resObj.itemId);
			// The byte array is stored as a blob in pic_data.
			values.put("pic_data",resObj.picData);

			database.insert(tableName, null, values);
		}

	}

	@Override
	public void update(Data obj) {
		RssPicturesData resObj = (RssPicturesData) obj;
		ContentValues values = new ContentValues();

		values.put("id", resObj.itemId);
		values.put("pic_data", resObj.picData);
		database.update(tableName, values, "id=?", new String[] { String
				.valueOf(obj.itemId) });
	}


}
