/*
 * SQLite cursor over rf_data with typed getters for its _id, data and value columns. Factory lets
 * a database query build these cursors, and QUERY selects exactly those columns.
 */
package com.cynotro.rf.code.Data.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class DataCursor extends SQLiteCursor {
	
	/**
	 * Private, so instances come only from Factory.
	 */
	private DataCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	
	/**
	 * Columns are looked up by name on each call, so they must be in the query's result, as QUERY
	 * ensures.
	 */
	public int getId() {
		return getInt(getColumnIndex("_id"));
	}
	
	public String getData() {
		return getString(getColumnIndex("data"));
	}
	
	public String getValue() {
		return getString(getColumnIndex("value"));
	}
	
	public static final String QUERY = "SELECT _id, data, value FROM " + DataConsts.table_rf_data;
	
	public static class Factory implements SQLiteDatabase.CursorFactory {
		@Override
		public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			return new DataCursor(db, driver, editTable, query);
		}
	}
}
