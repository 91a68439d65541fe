/*
 * Base for table-specific data access objects that share the one SQLite connection held by
 * DataBase. save asks exists whether the item id is already stored and then hands the row to the
 * subclass's update or insert. Only init loads the preferences, so settings stays null when just
 * the constructor has run.
 */
package com.galrotec.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDAO {
    public SQLiteDatabase database;
    Context context;
    SharedPreferences settings = null;
    String tableName;
    BaseDAO(Context context, String name) {
        if (context != null) {
            this.context = context;
            database = DataBase.getInstance(context).db;
            this.tableName = name;
        }
    }
    
    // Set up database, settings and tableName
    public void init(Context context, String name) {
        if (context != null) {
            this.context = context;
            database = DataBase.getInstance(context).db;
            settings = context.getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE);
            this.tableName = name;
        }
    }


    /**
     * This is an upsert done as two separate statements: an id lookup, then an update or an
     * insert, with itemId converted to a string for binding.
     */
    public void save(Data data) {
        if (exists(String.valueOf(data.itemId))) {
            update(data);
        } else {
            insert(data);
        }
    }

    protected abstract void update(Data data);
    protected abstract void insert(Data data);

    /**
     * Returns true when at least one row of tableName has this id, because id carries no unique
     * constraint.
     */
    public boolean exists(String itemId) {
        if (itemId == null) {
            return false;
        }
        String sql = "SELECT id FROM " + tableName + " WHERE id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{itemId});

        if (cursor == null) {
            return false;
        }
        int size = cursor.getCount();
        cursor.close();
        return size > 0;
    }

}
