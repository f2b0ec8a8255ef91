package com.cynotro.rf.code.Data.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.version.normal.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQLite helper for the single table rf_data (columns _id, data, value), which holds the
 * ApplicationData this class loads and saves.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "rotten_friends";

	private ApplicationData mainData = null;

	private final Context mContext;

	private File dbFile;

	// The one connection that getWritableDatabase hands out once the file exists; close() ends it.
	private SQLiteDatabase openedDb;
	
	DBOnclosedListener dbOnclosedListener;

	/**
	 * Ignores its argument; the listener must be set through setDbOnclosedListener before the task
	 * reaches onPostExecute.
	 */
	public void isClosed(DBOnclosedListener si) {
		new dbClosedTask().execute();
	}
	public void setDbOnclosedListener(DBOnclosedListener l) {
		dbOnclosedListener = l;	
	}	
	

	public interface DBOnclosedListener {

		public abstract void onClosed();


	}	

	private class dbClosedTask extends
	AsyncTask<String, Void, String> {
		SQLiteDatabase db;
		
		public dbClosedTask(){
			// The constructor takes the helper's shared connection on the calling thread, so the
			// background loop ends once close() closes it.
			this.db = getWritableDatabase();
		}
		
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... urls) {
			if(db!= null){
			// Keeps looping while this connection is open, so onClosed fires only after close()
			// or other code closes the same SQLiteDatabase object.
			while( db.isDbLockedByCurrentThread() || db.isOpen()) {
					// Poll every 100 ms until the database is closed
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							GAHelper.SendE(e);
						}
					}
			
			}
			// The returned string is never read; onPostExecute only signals the listener.
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if(dbOnclosedListener != null)dbOnclosedListener.onClosed();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	// End Async task


	/**
	 * Constructor 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
		this.dbFile = context.getDatabasePath(DATABASE_NAME);
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase(){
		SQLiteDatabase db = openedDb;
		if (db != null && db.isOpen()) {
			return db;
		}
		if( this.dbFile.exists()) {
			db =  SQLiteDatabase.openDatabase(this.dbFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} else {
			db = super.getWritableDatabase();
		}
		openedDb = db;
		return db;
	}

	@Override
	public synchronized void close() {
		if (openedDb != null && openedDb.isOpen()) {
			openedDb.close();
		}
		super.close();
	}

	/**
	 * Executes multiple sql statements
	 * @param db 
	 * @param sql
	 */
	private void execMultipleSQL(SQLiteDatabase db, String[] sql) {
		for( String s : sql ) {
			// Skips blank lines, so the SQL resource may hold empty lines between statements.
			if (s.trim().length()>0) {
				db.execSQL(s);
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The resource must hold one complete SQL statement per line, because statements are split
		// on newlines and run separately.
		String[] sqlCreateWycViews = mContext.getString(R.string.sql_create_table_rf_data).split("\n");

		// All statements run in one transaction; if any of them fails, none of the tables are
		// created and the error is only reported.
		db.beginTransaction();
		try {
			execMultipleSQL(db, sqlCreateWycViews );
			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			GAHelper.SendE(e);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("Database: ", "--- onUpgrade() ---");
	}

	/**
	 * Adds Data
	 * @param data
	 * @param value
	 * @return the new row id, or -1 on error
	 */
	public int addWYCView(String data,String value) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		values.put("value", value);
		try {
			// insert returns a long row id, which is cast to int here; on failure insert itself
			// returns -1.
			int newView = (int) getWritableDatabase().insert("rf_data",null, values);
			return newView;
			
		} catch (SQLException e) {
			GAHelper.SendE(e);
			return -1;
		}
	}

	/**
	 * Updates data
	 * @param id
	 * @param data
	 * @param value
	 */
	public void updateWYCView(long id,String data,String value) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		values.put("value", value);

		String[] whereArgs = new String[] {Long.toString(id)};
		getWritableDatabase().update("rf_data", values, "_id=?", whereArgs);
	}

	/**
	 * Gets data from database
	 * @param id
	 * @return
	 */
	public DataCursor getWYCView(int id) {
		// The id is an int and is joined straight into the SQL text, so no quoting is needed.
		String sql = "SELECT _id, data, value FROM rf_data where _id =" +id;
		SQLiteDatabase db = getReadableDatabase();
		DataCursor c = (DataCursor) db.rawQueryWithFactory(new DataCursor.Factory(), sql, null, null);
		// The cursor is left on the first row, or after the end if nothing matches, and the caller
		// must close it.
		c.moveToFirst();
		return c;
	}

	public DataCursor getWYCViews() {
		SQLiteDatabase db = getReadableDatabase();
		DataCursor c = (DataCursor) db.rawQueryWithFactory(new DataCursor.Factory(), 
				"SELECT _id, data, value FROM rf_data" , null, null);
		c.moveToFirst();
		return c;
	}
	/**
	 * deletes specific data
	 * @param id
	 */
	public void deleteWYCView(int id) {
		String[] whereArgs = new String[] {Long.toString(id)};
		try{
			int rowsDeleted = getWritableDatabase().delete("rf_data", "_id=?", whereArgs);
			Log.d("deleteWYCView ", String.valueOf(rowsDeleted));
		}catch(SQLException e){
			GAHelper.SendE(e);
		}

	}
	/**
	 * Gets the last data entry collection id
	 * @return 
	 */
	public int getWYCViewsLastId() {
		int id = 0;
		Cursor cur = null;
		try {
			// Returns the first column of the row with the highest _id, which is _id itself when
			// the table was created with _id first; returns 0 on an empty table.
			cur = getReadableDatabase().rawQuery("Select * from rf_data where _id=(select max(_id) from rf_data)",null); 
			if (cur.getCount() > 0) { 
				cur.moveToFirst();
				id = cur.getInt(0);
			}
		} finally {
			try {
				if (cur != null) { 
					cur.close();
				}
			} catch ( SQLException e ) {
				GAHelper.SendE(e);
			}
		}
		return id;
	}
	/**
	 * Gets the count of database collections
	 * @return
	 */
	public int getWYCViewsCount() {
		int count = 0;
		Cursor cur = null;
		try {
			cur = getReadableDatabase().rawQuery("SELECT count(*) FROM rf_data",null); 
			if (cur.getCount() > 0) { 
				cur.moveToFirst();
				count = cur.getInt(0);
			}
		} finally {
			try {
				if (cur != null) { 
					cur.close();
				}
			} catch ( SQLException e ) {
				GAHelper.SendE(e);
			}
		}
		return count;
	}



	/**
	 * This gets the columns for the specified table
	 * @param das
	 * @param table
	 * @return
	 */
	public List<String> getColumns(SQLiteDatabase das, String table ){
		List<String> allColumns; 
		allColumns = null;
		Cursor res = null;
		try {
			// The table name is concatenated without escaping; limit 1 keeps the read small, since
			// only the column names are used.
			String queryString = "select * from "+table+" limit 1";
			res = das.rawQuery(queryString,  null);
			if(res!=null){
				allColumns = new ArrayList<String>(Arrays.asList(res.getColumnNames()));
			}
		} catch (Exception e) {
			Log.v(table, e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if(res!=null) res.close();
		}
		// Returns null when the query throws, for example when the table does not exist.
		return allColumns;

	}
	/**
	 * This  funtion gets the delimiter-separated list of column names
	 * @param list
	 * @param delim
	 * @return
	 */
	public String join(List<String> list, String delim) {
		StringBuilder buf = new StringBuilder();
		int num = list.size();
		for (int i=0; i<num; i++) {
			if (i!=0)
				buf.append(delim);
			buf.append((String)list.get(i));
		}
		return buf.toString();
	}

	/**
	 * This function queries the database for all the data 
	 * @return
	 */
	public ApplicationData getApplicationData(){
		if(mainData == null){
			mainData = new ApplicationData();
		}
		if(getWYCViewsCount() == 0){
			mainData.addToDB(this);
		}
		else {
			mainData.initFromDB(this);
		}
		mainData.nullInit();
		return mainData;
	}
	/**
	 * This function updates the database for all the data 
	 */
	public void updateMainData(ApplicationData newData){
		if(newData !=null)
			newData.updateDB(this);
	}


}
