package com.galrotec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the summary table. The order of `columns` fixes the cursor indexes read below: 0 uid, 1
 * id, 2 source_id, through 9 unread_flag.
 */
public class RssSummaryDAO extends BaseDAO {

	static RssSummaryDAO instance = null;
	Context context = null;
	String[] columns = { "uid", "id", "source_id", "title", "desp", "url", "pic_url",
			"pic_data", "last_pub_time", "unread_flag" };

	public RssSummaryDAO(Context paramContext, String paramString) {
		super(paramContext, paramString);
	}

	/**
	 * Lazy singleton built with a null context and a null table name, both passed straight to
	 * BaseDAO.
	 */
	public static RssSummaryDAO getInstance() {
		if (instance == null)
			instance = new RssSummaryDAO(null, null);
		return instance;
	}

	/**
	 * Counts matching rows by fetching only the id column. Any failure is printed and reported as
	 * 0, so 0 means either no rows or an error. The cursor is closed in finally on both paths.
	 */
	public int countBySelection(String paramString, String[] paramArrayOfString)
    {
          Cursor localCursor = null;
          int i = 0;
          try
          {
                String[] arrayOfString = new String[1];
                arrayOfString[0] = "id";
                localCursor = this.database.query(this.tableName, arrayOfString, paramString, paramArrayOfString, null, null, null);
                i = 0;
                if (localCursor != null)
                      i = localCursor.getCount();
          }
          catch (Exception localException)
          {
                localException.printStackTrace();
                i = 0;
          }
          finally
          {
                if (localCursor != null)
                      localCursor.close();
          }
          return i;
    }

	/**
	 * Returns the summary with this id in this source, or null when none matches. itemId comes
	 * from the argument rather than column 1, and sortOrder comes from uid.
	 */
	public Data findSummary(int id, String sourceId) {
		RssSummaryData localData = null;
		String tableName = this.tableName;
		String[] arrayOfString1 = columns;
		String[] arrayOfString2 = new String[2];
		arrayOfString2[0] = String.valueOf(id);
		arrayOfString2[1] = sourceId;
		Cursor localCursor = this.database.query(tableName, arrayOfString1,
				"id=? and source_id=?", arrayOfString2, null, null, null);
		if ((localCursor != null) && (localCursor.getCount() > 0)) {
			localCursor.moveToFirst();
			RssSummaryData localRssSummaryData = new RssSummaryData();
			localRssSummaryData.itemId = id;
			localRssSummaryData.sourceId = localCursor.getInt(2);
			localRssSummaryData.title = localCursor.getString(3);
			localRssSummaryData.desp = localCursor.getString(4);
			localRssSummaryData.url = localCursor.getString(5);
			localRssSummaryData.picUrl = localCursor.getString(6);
			localRssSummaryData.picData = localCursor.getBlob(7);
			localRssSummaryData.lastPubTime = localCursor.getString(8);
			localRssSummaryData.unreadFlag = localCursor.getString(9);
			localRssSummaryData.sortOrder = localCursor.getInt(0);
			localCursor.close();
			localData = localRssSummaryData;
		} else {
			if (localCursor != null)
				localCursor.close();
		}
		return localData;
	}

	/**
	 * On an empty result moveToFirst leaves the cursor after the last row, so the list comes back
	 * empty. Exceptions are printed, and the rows read before the failure are still returned.
	 */
	public List querySummaries(String selection, String[] selectionArgs, String orderBy, String limit)
    {
		List localArrayList = new ArrayList();
		Cursor localCursor = null;
		try {
			localCursor = database.query(tableName, columns, selection,
					selectionArgs, null, null, orderBy, limit);
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				RssSummaryData localRssSummaryData = new RssSummaryData();
				localRssSummaryData.sortOrder = localCursor.getInt(0);
				localRssSummaryData.itemId = localCursor.getInt(1);
				localRssSummaryData.sourceId = localCursor.getInt(2);
				localRssSummaryData.title = localCursor.getString(3);
				localRssSummaryData.desp = localCursor.getString(4);
				localRssSummaryData.url = localCursor.getString(5);
				localRssSummaryData.picUrl = localCursor.getString(6);
				localRssSummaryData.picData = localCursor.getBlob(7);
				localRssSummaryData.lastPubTime = localCursor.getString(8);
				localRssSummaryData.unreadFlag = localCursor.getString(9);
				localArrayList.add(localRssSummaryData);
				localCursor.moveToNext();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (localCursor != null)
				localCursor.close();
		}
		return localArrayList;
	}

	/**
	 * Flips unread_flag from "0" to "1" for one source's ids from paramInt1 to paramInt2. BETWEEN
	 * includes both ends, so 10..12 touches ids 10, 11 and 12. Rows whose flag is not "0" are left
	 * alone.
	 */
	public void markRead(int paramInt1, int paramInt2, String paramString) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("unread_flag", "1");
		String str = this.tableName;
		String[] arrayOfString = new String[4];
		arrayOfString[0] = String.valueOf(paramInt1);
		arrayOfString[1] = String.valueOf(paramInt2);
		arrayOfString[2] = paramString;
		arrayOfString[3] = "0";
		this.database.update(str, localContentValues,
				"id between ? and ? and source_id=? and unread_flag=?",
				arrayOfString);
	}

	@Override
	public void save(Data paramData) {
		if (existsByIdAndSource(String.valueOf(paramData.itemId), String.valueOf(((RssSummaryData) paramData).sourceId)))
			update(paramData);
		else
			insert(paramData);
	}

	@Override
	public boolean exists(String paramString) {
		int i = 0;
		Cursor localCursor = this.database.query(this.tableName,
				new String[] { "id" }, "id=? and source_id=?", new String[] { paramString }, null, null, null);
		if (localCursor != null) {
			i = localCursor.getCount();
			localCursor.close();
		}
		if (i <= 0)
			return false;
		return true;
	}

	/**
	 * True when at least one row has this id and source id.
	 */
	public boolean existsByIdAndSource(String id, String source_id) {
		int i = 0;
		Cursor localCursor = this.database.query(this.tableName,
				new String[] { "id" }, "id=? and source_id=?", new String[] {
						id, source_id }, null, null, null);
		if (localCursor != null) {
			i = localCursor.getCount();
			localCursor.close();
		}
		if (i <= 0)
			return false;
		return true;
	}

	/**
	 * max() always yields one row. For a source with no rows the value is NULL, which getInt reads
	 * as 0, so an empty source gives 0.
	 */
	public int maxIdOfSource(String sourceId) {
		Cursor localCursor = null;
		int itemId = 0;
		String str = "SELECT max(id) as id FROM resource_summary where source_id=?";
		localCursor = this.database.rawQuery(str, new String[] { sourceId });
		if ((localCursor != null) && (localCursor.getCount() > 0)) {
			localCursor.moveToFirst();
			itemId = localCursor.getInt(0);
			localCursor.close();
		} else {
			if (localCursor != null)
				localCursor.close();
		}
		return itemId;
	}

	/**
	 * Insert never overwrites. If a row with the same id and source already exists, it returns
	 * without writing.
	 */
	@Override
	public void insert(Data data) {
		RssSummaryData RssSummaryData = (RssSummaryData) data;
		ContentValues contentValues = new ContentValues();
		if (existsByIdAndSource(Integer.toString(RssSummaryData.itemId), Integer.toString(RssSummaryData.sourceId)))
			return;
		contentValues.put("id", Integer.valueOf(RssSummaryData.itemId));
		contentValues.put("source_id", Integer.valueOf(RssSummaryData.sourceId));
		contentValues.put("title", RssSummaryData.title);
		contentValues.put("desp", RssSummaryData.desp);
		contentValues.put("url", RssSummaryData.url);
		contentValues.put("pic_url", RssSummaryData.picUrl);
		contentValues.put("pic_data", RssSummaryData.picData);
		contentValues.put("last_pub_time", RssSummaryData.lastPubTime);

		// The per-source setting reads "<auto_update>_<last_read_oid>". With "0_120", an item with
		// id 100 is stored with unread_flag "1". An empty or unsplit value leaves the flag as
		// given.
		String str = this.settings.getString(Integer.toString(RssSummaryData.sourceId), "");
		String[] arrayOfString = str.split("_");
		if (arrayOfString.length > 1) {
			String auto_update = arrayOfString[0];
			String last_read_oid = arrayOfString[1];
			if (auto_update.equals("0")&& RssSummaryData.itemId < Integer.parseInt(last_read_oid))
				RssSummaryData.unreadFlag = "1";
		}
		contentValues.put("unread_flag", RssSummaryData.unreadFlag);
		database.insert(tableName, null, contentValues);
	}

	/**
	 * True only when all 25 ids just below i exist for the source. For i = 100 it counts ids 75 to
	 * 99. Fewer rows, or no count row, gives false.
	 */
	public boolean hasFullPageBefore(int i, String sid)
      {
            String str = "SELECT count(id) FROM resource_summary WHERE source_id=? and id<" + i + " and id>=" + (i - 25);
            Cursor localCursor = this.database.rawQuery(str, new String[] { sid });
            boolean bool1 = false;
            if ((localCursor != null) && (localCursor.getCount() > 0))
            {
                  localCursor.moveToFirst();
                  int k = localCursor.getInt(0);
                  localCursor.close();
                  if (k == 25)
                        bool1 = true;
            }
            else
            {
                  if (localCursor != null)
                        localCursor.close();
            }
            return bool1;
    }

	/**
	 * Rows are picked by id and source_id, so the same id in another source is left alone.
	 */
	@Override
	public void update(Data data) {
		RssSummaryData rssdata = (RssSummaryData) data;
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("source_id", Integer.valueOf(rssdata.sourceId));
		localContentValues.put("title", rssdata.title);
		localContentValues.put("desp", rssdata.desp);
		localContentValues.put("url", rssdata.url);
		localContentValues.put("pic_url", rssdata.picUrl);
		localContentValues.put("pic_data", rssdata.picData);
		localContentValues.put("last_pub_time", rssdata.lastPubTime);
		localContentValues.put("unread_flag", rssdata.unreadFlag);
		this.database.update(this.tableName, localContentValues, "id=? and source_id=?", new String[] { String.valueOf(data.itemId), String.valueOf(rssdata.sourceId) });
	}

	/**
	 * Writes the blob to every row sharing this pic_url, so one call fills all items that use the
	 * same picture.
	 */
	public void updatePicData(Data data) {
		RssSummaryData rssdata = (RssSummaryData) data;
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("pic_data", rssdata.picData);
		this.database.update(this.tableName, localContentValues, "pic_url=?", new String[] { String.valueOf(rssdata.picUrl) });
	}

	/**
	 * Sets the flag on the one id and source pair, whatever its current value.
	 */
	public void updateUnreadFlag(Data data) {
		RssSummaryData rssdata = (RssSummaryData) data;
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("unread_flag", rssdata.unreadFlag);
		this.database.update(this.tableName, localContentValues, "id=? and source_id=?", 
				new String[] { String.valueOf(rssdata.itemId), String.valueOf(rssdata.sourceId) });
	}

	/**
	 * Changes the flag only while it is still '0', matching by id alone. Returns the number of
	 * rows changed, so 0 means the row is missing or already set.
	 */
	public int updateUnreadFlagIfZero(Data data) {
		RssSummaryData rssdata = (RssSummaryData) data;
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("unread_flag", rssdata.unreadFlag);
		int j = this.database.update(this.tableName, localContentValues,
				"id=? and unread_flag = '0'",
				new String[] { String.valueOf(data.itemId) });
		return j;
	}
}
