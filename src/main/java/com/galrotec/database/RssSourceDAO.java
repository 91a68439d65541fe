/*
 * Manages feed sources in their own table, plus the article summaries tied to them in
 * resource_summary. getSource, querySources and queryTitles map columns by index into
 * RssSourceData and put each row's uid into sortOrder. Most writes match on id, but
 * updateCheckFlag matches on uid through sortOrder, so its object should come from one of these
 * reads. Unchecking a source makes updateCheckFlag call deleteResources and updateUnreadCounts, so
 * its summaries and unread counts are cleared together.
 */
package com.galrotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RssSourceDAO extends BaseDAO {
	/*
	 * 每个源的属性，及最近的首页预览属性
	 */
	static RssSourceDAO instance = null;
	Context localContext = null;
	/**
	 * Every reader below maps by these indexes, so adding or reordering a name shifts every getX
	 * call. For example, uid is index 8 and becomes sortOrder.
	 */
	String[] columns = { "id", "group_id", "title", "url", "desp", "icon_url",
			"icon_image", "check_flag", "uid", "headline_name",
			"headline_desp", "headline_icon_url", "headline_icon_image",
			"new_unread_count", "local_unread_count", "pv_count",
			"submit_million_time" };

	/**
	 * Creates the shared instance once, with null context and table name, and returns it on every
	 * later call.
	 */
	public static RssSourceDAO getInstance() {
		if (instance == null) {
			instance = new RssSourceDAO(null, null);

		}
		return instance;
	}

	public RssSourceDAO(Context context, String tableName) {
		super(context, tableName);
	}

	/**
	 * Returns null when no row has this id. Otherwise itemId comes from the argument and every
	 * other field from the first matching row.
	 */
	public Data getSource(int sourceId) {
		RssSourceData resObj = null;
		Cursor cursor = database.query(tableName, columns, "id=?",
				new String[] { String.valueOf(sourceId) }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			 resObj = new RssSourceData();

			// 获取单条信息
			resObj.itemId = sourceId;
			resObj.groupId = cursor.getInt(1);
			resObj.title = cursor.getString(2);
			resObj.url = cursor.getString(3);
			resObj.desp = cursor.getString(4);
			resObj.iconUrl = cursor.getString(5);
			resObj.iconImage = cursor.getBlob(6);
			resObj.checkFlag = cursor.getString(7);
			resObj.sortOrder = cursor.getInt(8);
			resObj.headlineName = cursor.getString(9);
			resObj.headlineDesp = cursor.getString(10);
			resObj.headlineIconUrl = cursor.getString(11);
			resObj.headlineIconImage = cursor.getBlob(12);
			resObj.newUnreadCount = cursor.getInt(13);
			resObj.localUnreadCount = cursor.getInt(14);
			resObj.pvCount = cursor.getInt(15);
		}

		if (cursor != null) { // 关闭cursor
			cursor.close();
		}
		return resObj;
	}

	/**
	 * Builds full RssSourceData objects for all rows matching the filter, in orderBy order; an
	 * empty result gives an empty list.
	 */
	public List querySources(String whereClause, String[] whereArgs,
			String orderBy) {
		List resultList = new ArrayList();
		Cursor cursor = database.query(tableName, columns, whereClause,
				whereArgs, null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RssSourceData obj = new RssSourceData();

			// 获取单条信息
			obj.itemId = cursor.getInt(0);
			obj.groupId = cursor.getInt(1);
			obj.title = cursor.getString(2);
			obj.url = cursor.getString(3);
			obj.desp = cursor.getString(4);
			obj.iconUrl = cursor.getString(5);
			obj.iconImage = cursor.getBlob(6);
			obj.checkFlag = cursor.getString(7);
			obj.sortOrder = cursor.getInt(8);
			obj.headlineName = cursor.getString(9);
			obj.headlineDesp = cursor.getString(10);
			obj.headlineIconUrl = cursor.getString(11);
			obj.headlineIconImage = cursor.getBlob(12);
			obj.newUnreadCount = cursor.getInt(13);
			obj.localUnreadCount = cursor.getInt(14);
			obj.pvCount = cursor.getInt(15);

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
		boolean isExist = exists(String.valueOf(((RssSourceData) obj).itemId));
		if (isExist) {
			update(obj);
		} else {
			insert(obj);
		}
	}

	
	/**
	 * mode picks the columns written: 0 writes local_unread_count only, 1 writes the new and local
	 * counts, 2 writes pv_count and the local count, and any other value writes pv_count only.
	 * With mode 1 and both counts 0, as updateCheckFlag sends, both unread columns of the row with
	 * obj.itemId become 0.
	 */
	public void updateUnreadCounts(Data obj, int mode) {
		// 根据update的来源不同，更新不同未读字段，状态
		RssSourceData resObj = (RssSourceData) obj;
		ContentValues values = new ContentValues();
		final int MODEL_LOCALCOUNT = 0;
		final int MODEL_ALLCOUNT = 1;
		final int MODEL_PVCOUNT = 2;

		if (mode == MODEL_LOCALCOUNT) {
			values.put("local_unread_count", resObj.localUnreadCount);
		} else if (mode == MODEL_ALLCOUNT) {
			values.put("new_unread_count", resObj.newUnreadCount);
			values.put("local_unread_count", resObj.localUnreadCount);
		} else if (mode == MODEL_PVCOUNT) {
			values.put("pv_count", resObj.pvCount);
			values.put("local_unread_count", resObj.localUnreadCount);
		} else {
			values.put("pv_count", resObj.pvCount);
		}
		database.update(tableName, values, "id=?",
				new String[] { String.valueOf(obj.itemId) });
	}

	// 清空全部文章摘要，并按条件删除源
	public void deleteWithSummary(String whereClause, String[] whereArgs) {
		// Clears every summary row, not only those of the sources being removed, then deletes the
		// sources that match the filter. Null filter arguments delete all sources.
		database.delete("resource_summary", null, null);
		database.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * True only if one row has both this id and this group_id.
	 */
	public boolean existsInGroup(int itemId, int groupId) {
		String whereClause = "id= ? and group_id= ?";
		String[] whereArgs = new String[2];
		whereArgs[0] = String.valueOf(itemId);
		whereArgs[1] = String.valueOf(groupId);

		String sql = "SELECT id FROM " + tableName + " WHERE " + whereClause;
		Cursor cursor = database.rawQuery(sql, whereArgs);

		boolean flag = false;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			flag = true;
		}

		if (cursor != null) { // 关闭cursor
			cursor.close();
		}
		return flag;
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
	 * Counts the summaries for the source in resource_summary; returns 0 when there is no cursor
	 * or no row.
	 */
	public int countResources(int sourceId) {
		int count = 0;
		String sql = "SELECT count(id) FROM " + "resource_summary"
				+ " WHERE source_id = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String
				.valueOf(sourceId) });

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		}

		if (cursor != null) { // 关闭cursor
			cursor.close();
		}
		return count;
	}

	/**
	 * Reads the maxid that updateHeadline stores, naming the rss_source table directly instead of
	 * using tableName. If database is null, it is first taken from
	 * DataBase.getInstance(context).db. Any exception is printed and 0 is returned, as it is when
	 * no row has the id.
	 */
	public int getMaxId(String sourceId) {
		// 获取源的最大ID
		int mMaxId = 0;
		try {
			Cursor cursor;
			String sql = "SELECT maxid FROM rss_source WHERE id = ? ";
			if (database == null) {
				DataBase ndb = DataBase.getInstance(context);
				database = ndb.db;
			}
			cursor = database.rawQuery(sql, new String[] { sourceId });

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				mMaxId = cursor.getInt(0);
			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMaxId;
	}

	@Override
	public void insert(Data obj) {
		RssSourceData resObj = (RssSourceData) obj;
		boolean isExist = false;

		// An id already present makes insert do nothing, so adding a source twice keeps the first
		// row's values.
		isExist = exists(Integer.toString(resObj.itemId));

		if (!isExist) {
			ContentValues values = new ContentValues();
			values.put("group_id", resObj.groupId);
			values.put("id", resObj.itemId);
			values.put("title", resObj.title);
			values.put("url", resObj.url);
			values.put("desp", resObj.desp);
			values.put("icon_url", resObj.iconUrl);
			values.put("icon_image", resObj.iconImage);
			values.put("check_flag", resObj.checkFlag);
			values.put("headline_name", resObj.headlineName);
			values.put("headline_desp", resObj.headlineDesp);
			values.put("headline_icon_url", resObj.headlineIconUrl);
			values.put("headline_icon_image", resObj.headlineIconImage);
			values.put("new_unread_count", resObj.newUnreadCount);
			values.put("local_unread_count", resObj.localUnreadCount);
			values.put("pv_count", resObj.pvCount);
			// priority goes into note5, the same column update writes.
			values.put("note5", resObj.priority);

			database.insert(tableName, null, values);
		}

	}

	@Override
	public void update(Data obj) {
		// Overwrites the descriptive fields, icons and counts of the row with this id. check_flag
		// is not written, so selection changes through updateCheckFlag.
		RssSourceData resObj = (RssSourceData) obj;
		ContentValues values = new ContentValues();

		values.put("group_id", resObj.groupId);
		values.put("id", resObj.itemId);
		values.put("title", resObj.title);
		values.put("url", resObj.url);
		values.put("desp", resObj.desp);
		values.put("icon_url", resObj.iconUrl);
		values.put("icon_image", resObj.iconImage);
		// 选中状态不更新
		values.put("headline_name", resObj.headlineName);
		values.put("headline_desp", resObj.headlineDesp);
		values.put("headline_icon_url", resObj.headlineIconUrl);
		values.put("headline_icon_image", resObj.headlineIconImage);

		values.put("new_unread_count", resObj.newUnreadCount);
		values.put("local_unread_count", resObj.localUnreadCount);
		values.put("pv_count", resObj.pvCount);
		values.put("note5", resObj.priority);

		database.update(tableName, values, "id=?",
				new String[] { String.valueOf(obj.itemId) });
	}

	/**
	 * Removes only the summaries whose source_id equals this source's itemId; the source row
	 * itself stays.
	 */
	public void deleteResources(Data obj) {
		database.delete("resource_summary", "source_id=?",
				new String[] { String.valueOf(obj.itemId) });
	}

	/**
	 * Refreshes the headline preview, the new unread count and maxid for one source. Returns the
	 * number of rows updated, which is 0 when the id is absent.
	 */
	public int updateHeadline(Data obj) {
		RssSourceData resObj = (RssSourceData) obj;
		ContentValues values = new ContentValues();

		values.put("headline_name", resObj.headlineName);
		values.put("headline_desp", resObj.headlineDesp);
		values.put("new_unread_count", resObj.newUnreadCount);
		values.put("headline_icon_url", resObj.headlineIconUrl);
		values.put("headline_icon_image", resObj.headlineIconImage);
		values.put("maxid", resObj.maxId);

		return database.update(tableName, values, "id=? ",
				new String[] { String.valueOf(resObj.itemId) });

	}

	/**
	 * Writes only icon_image and leaves all other columns untouched.
	 */
	public void updateIcon(Data obj) {
		RssSourceData resObj = (RssSourceData) obj;
		ContentValues values = new ContentValues();
		values.put("icon_image", resObj.iconImage);
		database.update(tableName, values, "id=?",
				new String[] { String.valueOf(resObj.itemId) });

	}

	/**
	 * Writes only headline_icon_image for this source's id.
	 */
	public void updateHeadlineIcon(Data obj) {
		RssSourceData resObj = (RssSourceData) obj;
		ContentValues values = new ContentValues();

		values.put("headline_icon_image", resObj.headlineIconImage);

		database.update(tableName, values, "id=?",
				new String[] { String.valueOf(resObj.itemId) });
	}

	public void updateCheckFlag(Data obj) {
		RssSourceData resObj = (RssSourceData) obj;
		ContentValues values = new ContentValues();
		values.put("check_flag", resObj.checkFlag);

		values.put("submit_million_time", System.currentTimeMillis());
		// Matches on uid through sortOrder, so obj must carry the uid read by getSource or
		// querySources. The other updates here match on id.
		database.update(tableName, values, "uid=?", new String[] { String
				.valueOf(obj.sortOrder) });

		// A flag of "0" deletes the source's summaries by itemId, sets both counts to zero on obj
		// itself and saves them with mode 1. Any other flag leaves summaries and counts as they
		// are.
		if ("0".equalsIgnoreCase(resObj.checkFlag)) {
			deleteResources(resObj); // 清除资源
			resObj.localUnreadCount = 0;
			resObj.newUnreadCount = 0;
			updateUnreadCounts(resObj, 1); // 清除未读标记
		}

	}

	/**
	 * Runs the same full-column query as querySources but fills only itemId and title in each
	 * object; other fields are left unset.
	 */
	public List queryTitles(String whereClause, String[] whereArgs, String orderBy) {
		
		List resultList = new ArrayList();
		Cursor cursor = database.query(tableName, columns, whereClause,
				whereArgs, null, null, orderBy);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			RssSourceData obj = new RssSourceData();
			// 获取单条信息
			obj.itemId = cursor.getInt(0);
			obj.title = cursor.getString(2);

			// 加入到列表
			resultList.add(obj);
			cursor.moveToNext();
		}

		if (cursor != null) { // 关闭cursor
			cursor.close();
		}
		return resultList;
		
	}
}
