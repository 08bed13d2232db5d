/*
 * Reads code and name pairs for industries, functions, provinces and cities from the bundled
 * SQLite database that DbManager manages. Each query opens the database, maps every row into a
 * SimpleItem and closes the database again, so no connection is held between calls. The filtered
 * lookups select child rows whose p_code equals the parent's code.
 */
package com.pelvarex.zpclient.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvarex.zpclient.model.SimpleItem;

import java.util.ArrayList;

public class DbHelper {

    private DbManager dbm;
    private SQLiteDatabase db;

    public static final String MODEL_CITY = "city";
    public static final String MODEL_PROVINCE = "province";
    public static final String MODEL_FUNCTION = "function";
    public static final String MODEL_INDUSTRY = "industry";

    public DbHelper(Context c) {
        dbm = new DbManager(c);
    }

    /**
     * Simple item query template
     */
    public ArrayList<SimpleItem> querySimpleItemList(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        // DbManager copies the bundled database file first if the current version's file is
        // missing.
        dbm.openDatabase();
        db = dbm.getDatabase();

        ArrayList<SimpleItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                // The projection must include "code" and "name", since both are looked up by name
                // on every row.
                String code = cursor.getString(cursor.getColumnIndex("code"));
                // Names are stored as blobs and decoded as UTF-8 bytes below.
                byte[] bs = cursor.getBlob(cursor.getColumnIndex("name"));

                String name = new String(bs, "UTF-8");
                SimpleItem item = new SimpleItem();
                item.setName(name);
                item.setCode(code);
                list.add(item);
            }
        } catch (Exception e) {
            // Any failure, including a decoding error, returns null instead of a partial list, so
            // callers must handle null as well as an empty list.
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbm.closeDatabase();
            db.close();
        }
        return list;
    }

    public ArrayList<SimpleItem> getAllIndustries() {
        // No filter or ordering is requested, so rows come back in whatever order SQLite returns
        // them.
        return querySimpleItemList(MODEL_INDUSTRY, new String[] { "code", "name" }, null, null, null, null, null, null);
    }

    public ArrayList<SimpleItem> getFunctionList(String pCode) {
        // Selects the function rows whose parent code equals pCode.
        return querySimpleItemList(MODEL_FUNCTION, new String[] { "code", "name" }, "p_code = ?",
                new String[] { pCode }, null, null, null, null);
    }

    public ArrayList<SimpleItem> getAllProvinces() {
        return querySimpleItemList(MODEL_PROVINCE, new String[] { "code", "name" }, null, null, null, null, null, null);
    }

    public ArrayList<SimpleItem> getCityList(String pCode) {
        // Selects the city rows belonging to the province code pCode.
        return querySimpleItemList(MODEL_CITY, new String[] { "code", "name" }, "p_code = ?", new String[] { pCode },
                null, null, null, null);
    }
}
