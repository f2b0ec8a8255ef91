/*
 * Names the database table, rf_data, that DataCursor queries.
 */
package com.cynotro.rf.code.Data.Database;

public class DataConsts {
	public static final String table_rf_data = "rf_data";
}
