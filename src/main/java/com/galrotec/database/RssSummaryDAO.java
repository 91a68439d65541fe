/*
 * Reads and writes RSS summary rows in a SQLite table through the database, tableName and settings
 * fields of BaseDAO. Rows are identified by the pair id and source_id. save checks the pair and
 * chooses update or insert, and insert checks the pair again before writing. The read methods map
 * the columns array by position into RssSummaryData objects. unread_flag is changed by several
 * narrow updates that match rows by different keys, and insert sets its first value from a
 * per-source setting.
 */
package com.galrotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RssSummaryDAO extends BaseDAO {

	static RssSummaryDAO instance = null;
	Context context = null;
	/**
	 * The read methods rely on these positions: 0 is uid, 1 is id, 2 is source_id, and so on up to
	 * 9 for unread_flag. Reordering this array changes what every getInt and getString index
	 * reads.
	 */
	String[] columns = { "uid", "id", "source_id", "title", "desp", "url", "pic_url",
			"pic_data", "last_pub_time", "unread_flag" };

	public RssSummaryDAO(Context context, String tableName) {
		super(context, tableName);
	}

	/**
	 * Creates the shared instance on the first call, with a null context and table name, and
	 * returns that same instance afterwards.
	 */
	public static RssSummaryDAO getInstance() {
		if (instance == null)
			instance = new RssSummaryDAO(null, null);
		return instance;
	}

	/**
	 * Counts rows by reading the size of a cursor that fetches only the id column. A null
	 * selection matches all rows, and any exception is printed and gives 0.
	 */
	public int countBySelection(String selection, String[] selectionArgs)
    {
          Cursor cursor = null;
          int count = 0;
          try
          {
                cursor = this.database.query(this.tableName, new String[] { "id" }, selection, selectionArgs, null, null, null);
                count = 0;
                if (cursor != null)
                      count = cursor.getCount();
          }
          catch (Exception e)
          {
                e.printStackTrace();
                count = 0;
          }
          finally
          {
                if (cursor != null)
                      cursor.close();
          }
          return count;
    }

	/**
	 * Returns null when no row matches the pair. itemId comes from the argument, and sortOrder
	 * comes from uid at position 0.
	 */
	public Data findSummary(int id, String sourceId) {
		RssSummaryData result = null;
		Cursor cursor = this.database.query(this.tableName, columns,
				"id=? and source_id=?", new String[] { String.valueOf(id), sourceId }, null, null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			RssSummaryData summary = new RssSummaryData();
			summary.itemId = id;
			summary.sourceId = cursor.getInt(2);
			summary.title = cursor.getString(3);
			summary.desp = cursor.getString(4);
			summary.url = cursor.getString(5);
			summary.picUrl = cursor.getString(6);
			summary.picData = cursor.getBlob(7);
			summary.lastPubTime = cursor.getString(8);
			summary.unreadFlag = cursor.getString(9);
			summary.sortOrder = cursor.getInt(0);
			cursor.close();
			result = summary;
		} else {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * An empty result leaves the cursor after the last row, so the loop never runs and an empty
	 * list is returned. An exception ends the loop and keeps the rows gathered so far.
	 */
	public List querySummaries(String selection, String[] selectionArgs, String orderBy, String limit)
    {
		List resultList = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = database.query(tableName, columns, selection,
					selectionArgs, null, null, orderBy, limit);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RssSummaryData summary = new RssSummaryData();
				summary.sortOrder = cursor.getInt(0);
				summary.itemId = cursor.getInt(1);
				summary.sourceId = cursor.getInt(2);
				summary.title = cursor.getString(3);
				summary.desp = cursor.getString(4);
				summary.url = cursor.getString(5);
				summary.picUrl = cursor.getString(6);
				summary.picData = cursor.getBlob(7);
				summary.lastPubTime = cursor.getString(8);
				summary.unreadFlag = cursor.getString(9);
				resultList.add(summary);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return resultList;
	}

	/**
	 * Flips unread_flag from "0" to "1" for one source's ids from fromId to toId. BETWEEN
	 * includes both ends, so 10..12 touches ids 10, 11 and 12. Rows whose flag is not "0" are left
	 * alone.
	 */
	public void markRead(int fromId, int toId, String sourceId) {
		ContentValues values = new ContentValues();
		values.put("unread_flag", "1");
		this.database.update(this.tableName, values,
				"id between ? and ? and source_id=? and unread_flag=?",
				new String[] { String.valueOf(fromId), String.valueOf(toId), sourceId, "0" });
	}

	@Override
	public void save(Data data) {
		// Acts as an upsert keyed by the pair: if item 7 of source 3 is already stored, the call
		// goes to update, otherwise to insert.
		if (existsByIdAndSource(String.valueOf(data.itemId), String.valueOf(((RssSummaryData) data).sourceId)))
			update(data);
		else
			insert(data);
	}

	@Override
	public boolean exists(String itemId) {
		int count = 0;
		Cursor cursor = this.database.query(this.tableName,
				new String[] { "id" }, "id=? and source_id=?", new String[] { itemId }, null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		if (count <= 0)
			return false;
		return true;
	}

	public boolean existsByIdAndSource(String id, String sourceId) {
		int count = 0;
		Cursor cursor = this.database.query(this.tableName,
				new String[] { "id" }, "id=? and source_id=?", new String[] {
						id, sourceId }, null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		if (count <= 0)
			return false;
		return true;
	}

	/**
	 * Queries resource_summary by name rather than through tableName. An aggregate returns one row
	 * even for a source with no rows, where max(id) is NULL, so the else branch only covers a null
	 * or empty cursor.
	 */
	public int maxIdOfSource(String sourceId) {
		Cursor cursor = null;
		int itemId = 0;
		String sql = "SELECT max(id) as id FROM resource_summary where source_id=?";
		cursor = this.database.rawQuery(sql, new String[] { sourceId });
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			itemId = cursor.getInt(0);
			cursor.close();
		} else {
			if (cursor != null)
				cursor.close();
		}
		return itemId;
	}

	@Override
	public void insert(Data data) {
		RssSummaryData summary = (RssSummaryData) data;
		ContentValues values = new ContentValues();
		// A pair that is already stored is skipped, so inserting the same item twice changes
		// nothing.
		if (existsByIdAndSource(Integer.toString(summary.itemId), Integer.toString(summary.sourceId)))
			return;
		values.put("id", Integer.valueOf(summary.itemId));
		values.put("source_id", Integer.valueOf(summary.sourceId));
		values.put("title", summary.title);
		values.put("desp", summary.desp);
		values.put("url", summary.url);
		values.put("pic_url", summary.picUrl);
		values.put("pic_data", summary.picData);
		values.put("last_pub_time", summary.lastPubTime);

		// The setting is keyed by source id and split on underscores. For example, a setting of
		// "0_120" with item 100 sets the flag to "1" because 100 < 120, and the passed object is
		// changed too. An empty setting splits into one part, so the flag is kept.
		String setting = this.settings.getString(Integer.toString(summary.sourceId), "");
		String[] parts = setting.split("_");
		if (parts.length > 1) {
			String autoUpdate = parts[0];
			String lastReadId = parts[1];
			if (autoUpdate.equals("0")&& summary.itemId < Integer.parseInt(lastReadId))
				summary.unreadFlag = "1";
		}
		values.put("unread_flag", summary.unreadFlag);
		database.insert(tableName, null, values);
	}

	/**
	 * True only when all 25 ids just below itemId exist for the source. For 100 it counts ids 75 to
	 * 99. Fewer rows, or no count row, gives false.
	 */
	public boolean hasFullPageBefore(int itemId, String sourceId)
      {
            // itemId is concatenated into the SQL while sourceId is bound. A count always returns
            // one row, with 0 when nothing matches.
            String sql = "SELECT count(id) FROM resource_summary WHERE source_id=? and id<" + itemId + " and id>=" + (itemId - 25);
            Cursor cursor = this.database.rawQuery(sql, new String[] { sourceId });
            boolean full = false;
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                  cursor.moveToFirst();
                  int count = cursor.getInt(0);
                  cursor.close();
                  if (count == 25)
                        full = true;
            }
            else
            {
                  if (cursor != null)
                        cursor.close();
            }
            return full;
    }

	/**
	 * Rows are picked by id and source_id, so the same id in another source is left alone.
	 */
	@Override
	public void update(Data data) {
		RssSummaryData summary = (RssSummaryData) data;
		ContentValues values = new ContentValues();
		// source_id is set to the same value it is matched on, so rows never move between sources,
		// and id stays unchanged.
		values.put("source_id", Integer.valueOf(summary.sourceId));
		values.put("title", summary.title);
		values.put("desp", summary.desp);
		values.put("url", summary.url);
		values.put("pic_url", summary.picUrl);
		values.put("pic_data", summary.picData);
		values.put("last_pub_time", summary.lastPubTime);
		values.put("unread_flag", summary.unreadFlag);
		this.database.update(this.tableName, values, "id=? and source_id=?", new String[] { String.valueOf(data.itemId), String.valueOf(summary.sourceId) });
	}

	public void updatePicData(Data data) {
		RssSummaryData summary = (RssSummaryData) data;
		ContentValues values = new ContentValues();
		values.put("pic_data", summary.picData);
		// Matches by pic_url alone, so every row with that URL, in any source, gets the blob. A
		// null picUrl becomes the text "null" through String.valueOf.
		this.database.update(this.tableName, values, "pic_url=?", new String[] { String.valueOf(summary.picUrl) });
	}

	public void updateUnreadFlag(Data data) {
		RssSummaryData summary = (RssSummaryData) data;
		ContentValues values = new ContentValues();
		values.put("unread_flag", summary.unreadFlag);
		this.database.update(this.tableName, values, "id=? and source_id=?", 
				new String[] { String.valueOf(summary.itemId), String.valueOf(summary.sourceId) });
	}

	/**
	 * Matches by id in any source, only where the flag is still '0'. Returns the number of rows
	 * changed, so 0 means no row qualified.
	 */
	public int updateUnreadFlagIfZero(Data data) {
		RssSummaryData summary = (RssSummaryData) data;
		ContentValues values = new ContentValues();
		values.put("unread_flag", summary.unreadFlag);
		return this.database.update(this.tableName, values,
				"id=? and unread_flag = '0'",
				new String[] { String.valueOf(data.itemId) });
	}
}
