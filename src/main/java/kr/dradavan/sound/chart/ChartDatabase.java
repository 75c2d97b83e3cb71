/*
 * Static wrapper around one SQLite table of saved charts. open must run before any query, insert
 * or delete, and close afterwards. The single static database field is shared by every caller, so
 * the most recent open wins. Each row holds an autoincrement _id, a kind number, saved-date text,
 * a title and a memo.
 */
package kr.dradavan.sound.chart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class ChartDatabase {

	static final String DB_NAME = "chart_db";
	private static final String TABLE_NAME = "chart_table";
	static final int DB_VERSION = 1;

	private static SQLiteDatabase database;

	protected static final String COLUMN_KIND = "kind";
	protected static final String COLUMN_DATE = "saveddate";
	protected static final String COLUMN_TITLE = "title";
	protected static final String COLUMN_MEMO = "memo";
	
	/**
	 * Schema text that ChartDatabaseHelper executes.
	 */
	static final String CREATE_TABLE =
			"create table " + TABLE_NAME + " (_id integer primary key autoincrement, "
			+ COLUMN_KIND + " int," + COLUMN_DATE + " text," + COLUMN_TITLE + " text," 
			+ COLUMN_MEMO + " text);";

	static final String DROP_TABLE = "drop table " + TABLE_NAME;

	/**
	 * Binding the kind as an argument avoids building SQL from values. Sorting by _id descending
	 * lists the newest rows first.
	 */
	protected static Cursor queryByKind(int kind) {
		return  database.query(
			TABLE_NAME,
			new String[] { "_id", COLUMN_DATE, COLUMN_TITLE },					// columns
			COLUMN_KIND + " = ?",												// selection
			new String[] { Integer.toString(kind) }, 								// selectionArgs
			null, null,
			"_id DESC");
	}
	
	protected static String insertRecord(int kind, String date, String title, String memo) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_KIND, kind);
		values.put(COLUMN_DATE, date);
		values.put(COLUMN_TITLE, title);
		values.put(COLUMN_MEMO, memo);
		long ret = database.insert(TABLE_NAME, null, values);
		// insert returns -1 on failure, which becomes an empty string; otherwise the new row id
		// comes back as text.
		return (ret < 0) ? "" : Long.toString(ret);
	}
	
	public static void close() {
		database.close();
	}
	
	protected static void open(Context context) {
		ChartDatabaseHelper helper = new ChartDatabaseHelper(context);

		// If a writable handle cannot be opened, a read-only one is used, so later inserts and
		// deletes would fail.
		try {
			database = helper.getWritableDatabase();
		} catch (SQLiteException ex) {
			database = helper.getReadableDatabase();
		}
	}
	
	protected static void deleteById(String id) {
		database.delete(
			TABLE_NAME,
			"_id = ?",
			new String[] { id } );
	}

	/**
	 * Like queryByKind but matches a single _id and also returns the memo column.
	 */
	protected static Cursor queryById(String id) {
		return  database.query(
			TABLE_NAME, 
			new String[] { "_id", COLUMN_DATE, COLUMN_TITLE, COLUMN_MEMO },	// columns
			"_id = ?",															// selection
			new String[] { id }, 												// selectionArgs
			null, null,
			"_id DESC");
	}
	
}
