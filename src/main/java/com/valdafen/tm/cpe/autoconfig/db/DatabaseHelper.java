/*
 * A SQLiteOpenHelper for the database at schema version 1. On first open it creates the object and
 * parameter tables in onCreate, and onUpgrade does nothing. It can also check whether a table
 * exists by counting matching rows in sqlite_master, and it runs raw SQL either as one statement
 * or as a list inside a single transaction.
 */
package com.valdafen.tm.cpe.autoconfig.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	JrmLogger logger = JrmLoggerFactory.getInstance(DatabaseHelper.class);

	/**
	 * Raising this number makes Android call onUpgrade on existing databases, and since onUpgrade
	 * is empty, schema changes must be coded there.
	 */
	private static final int VERSION = 1;
	
	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in one try block, so if the first fails the second is skipped;
		// the error is only logged, and the database still opens.
		try {
			createTable(db, DatabaseConstants.KEY_SQL_CREATE_TABLE_OBJECT);
			createTable(db, DatabaseConstants.KEY_SQL_CREATE_TABLE_PARAMETER);
		} catch (DatabaseException e) {
			logger.error("failure to create table:" + e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// sqlite_master lists schema objects, so the count is 1 when a table with that exact
			// name exists and 0 otherwise.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			// The name is trimmed first; any exception is printed and the method returns false.
			cursor = db.rawQuery(sql, new String[] {tableName.trim()});
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}
	
	
	private void createTable(SQLiteDatabase db, String createSql) throws DatabaseException {
		try {
			db.execSQL(createSql);
		} catch (Exception e) {
			// The cause is discarded, so callers see only the ERROR_DATABASE_CREATE code.
			throw new DatabaseException(DatabaseException.ERROR_DATABASE_CREATE);
		}
	}
	
	public void exeInsertSQL(String sql) throws DatabaseException {
		SQLiteDatabase db = this.getWritableDatabase();
		// execSQL failures come out as unchecked SQLException, not as the declared
		// DatabaseException.
		db.execSQL(sql);
	}
	
	public void exeBatchInsertSQL(List<String> sqls) throws DatabaseException {
		SQLiteDatabase db = this.getWritableDatabase();
		// If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
		// back every statement in the list before the exception propagates.
		db.beginTransaction();
		try {
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
