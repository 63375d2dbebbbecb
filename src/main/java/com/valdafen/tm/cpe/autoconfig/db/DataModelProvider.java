/*
 * Exposes the SQLite tables tab_object and tab_parameter through Android's ContentProvider
 * interface. onCreate builds the DatabaseHelper and registers four URI patterns, and each CRUD
 * method switches on the code from the UriMatcher to pick a table. Table URIs pass the caller's
 * selection straight to SQLite. The "/#" id URIs are handled only by query and getType, where the
 * last path segment becomes an ID=? filter. insert, delete and update throw
 * IllegalArgumentException for id URIs or unknown URIs.
 */
package com.valdafen.tm.cpe.autoconfig.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DataModelProvider extends ContentProvider {

	/**
	 * Codes returned by matcher.match are 1 and 2 for tab_object and 11 and 12 for tab_parameter;
	 * they must stay distinct because every switch below relies on them.
	 */
	private static final int ID_TABLE_OBJECT = 1;
	private static final int ID_TABLE_OBJECT_ID_CONDITION = 2;

	private static final int ID_TABLE_PARAMETER = 11;
	private static final int ID_TYPE_TABLE_PARAMETER_ID_CONDITION = 12;

	/**
	 * Both fields are set only in onCreate, so every other method assumes the framework has
	 * already called it.
	 */
	private DatabaseHelper dbHelper;

	private UriMatcher matcher;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext(), DatabaseConstants.KEY_DATABASE_NAME);
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Must run after the matcher exists, because regURI calls addURI on it.
		regURI();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Opening the database here also runs DatabaseHelper.onCreate on first use, which creates
		// the tables before the first query.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		switch (matcher.match(uri)) {
			case ID_TABLE_OBJECT:
				// A lone "*" projection is swapped for the full column list; a null projection
				// already gives all columns.
				if (projection != null && projection.length==1 && "*".equals(projection[0])) {
					projection = new String[] {DatabaseConstants.KEY_TABLE_OBJECT_COLUMN_ID,DatabaseConstants.KEY_TABLE_OBJECT_COLUMN_NAME,DatabaseConstants.KEY_TABLE_OBJECT_COLUMN_ACCESS,DatabaseConstants.KEY_TABLE_OBJECT_COLUMN_MINENTRIES,DatabaseConstants.KEY_TABLE_OBJECT_COLUMN_MAXENTRIES,DatabaseConstants.KEY_TABLE_OBJECT_COLUMN_DESCRIPTION};
				}
				cursor = db.query(DatabaseConstants.KEY_TABLE_NAME_OBJECT, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case ID_TABLE_OBJECT_ID_CONDITION:
				String uriStrObj = uri.toString();
				String idObj = uriStrObj.substring(uriStrObj.lastIndexOf("/") + 1);
				cursor = db.query(DatabaseConstants.KEY_TABLE_NAME_OBJECT, projection, DatabaseConstants.KEY_TABLE_OBJECT_COLUMN_ID + "=?", new String[] {idObj}, null, null, null);
				break;
			case ID_TABLE_PARAMETER:
				if (projection != null && projection.length==1 && "*".equals(projection[0])) {
					projection = new String[] {DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_ID,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_NAME,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_ACCESS,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_SYNTAX,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_HIDDEN,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_PARENT,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_ACTIVENOTIFY,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_FORCEDINFORM,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_VALUE,DatabaseConstants.KEY_TABLE_PARAMETER_COLUMN_DESCRIPTION};
				}
				cursor = db.query(DatabaseConstants.KEY_TABLE_NAME_PARAMETER, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case ID_TYPE_TABLE_PARAMETER_ID_CONDITION:
				String uriStrParam = uri.toString();
				String idParam = uriStrParam.substring(uriStrParam.lastIndexOf("/") + 1);
				// Filters on column "ID", which matches the parameter table's "id" column because
				// SQLite compares column names without regard to case.
				cursor = db.query(DatabaseConstants.KEY_TABLE_NAME_PARAMETER, projection, DatabaseConstants.KEY_TABLE_OBJECT_COLUMN_ID + "=?", new String[] {idParam}, null, null, null);
				break;
			default:
				// Any URI that is not one of the four registered patterns ends up here.
				throw new IllegalArgumentException("unknow uri" + uri.toString());
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (matcher.match(uri)) {
			case ID_TABLE_OBJECT:
			case ID_TABLE_OBJECT_ID_CONDITION:
				// List and id URIs both get the "dir" MIME type, built from the table name, for
				// example "vnd.android.cursor.dir/tab_object".
				type = "vnd.android.cursor.dir/" + DatabaseConstants.KEY_TABLE_NAME_OBJECT;
				break;
			case ID_TABLE_PARAMETER:
			case ID_TYPE_TABLE_PARAMETER_ID_CONDITION:
				type = "vnd.android.cursor.dir/" + DatabaseConstants.KEY_TABLE_NAME_PARAMETER;
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matcher.match(uri)) {
			case ID_TABLE_OBJECT:
				// The row id from db.insert, which is -1 when SQLite rejects the row (for example
				// a duplicate UNIQUE name), is dropped, and the incoming uri is returned
				// unchanged.
				db.insert(DatabaseConstants.KEY_TABLE_NAME_OBJECT, null, values);
				break;
			case ID_TABLE_PARAMETER:
				db.insert(DatabaseConstants.KEY_TABLE_NAME_PARAMETER, null, values);
				break;
			default:
				throw new IllegalArgumentException("this operation is not supported!");
		}
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The -1 is never returned, because every path either assigns the count from db.delete or
		// throws; a null selection deletes every row in the table.
		int count = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matcher.match(uri)) {
			case ID_TABLE_OBJECT:
				count = db.delete(DatabaseConstants.KEY_TABLE_NAME_OBJECT, selection, selectionArgs);
				break;
			case ID_TABLE_PARAMETER:
				count = db.delete(DatabaseConstants.KEY_TABLE_NAME_PARAMETER, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows that SQLite reports it changed.
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matcher.match(uri)) {
			case ID_TABLE_OBJECT:
				count = db.update(DatabaseConstants.KEY_TABLE_NAME_OBJECT, values, selection, selectionArgs);
				break;
			case ID_TABLE_PARAMETER:
				count = db.update(DatabaseConstants.KEY_TABLE_NAME_PARAMETER, values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return count;
	}

	/**
	 * Each table gets two patterns: a bare table path such as "tab_object", and the table path
	 * followed by "/#", which matches a numeric last segment only.
	 */
	private void regURI() {
		matcher.addURI(DatabaseConstants.KEY_PROVIDER_URI_AUTHORITY, DatabaseConstants.KEY_TABLE_NAME_OBJECT, ID_TABLE_OBJECT);
		matcher.addURI(DatabaseConstants.KEY_PROVIDER_URI_AUTHORITY, DatabaseConstants.KEY_TABLE_NAME_OBJECT + "/#", ID_TABLE_OBJECT_ID_CONDITION);
		matcher.addURI(DatabaseConstants.KEY_PROVIDER_URI_AUTHORITY, DatabaseConstants.KEY_TABLE_NAME_PARAMETER, ID_TABLE_PARAMETER);
		matcher.addURI(DatabaseConstants.KEY_PROVIDER_URI_AUTHORITY, DatabaseConstants.KEY_TABLE_NAME_PARAMETER + "/#", ID_TYPE_TABLE_PARAMETER_ID_CONDITION);
	}
}
