/*
 * Creates chart_table the first time database "chart_db" version 1 is opened. On a version
 * increase it drops the table and recreates it, discarding every saved chart.
 */
package kr.dradavan.sound.chart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ChartDatabaseHelper extends SQLiteOpenHelper {
	
	public ChartDatabaseHelper(Context context) {
		super(context, ChartDatabase.DB_NAME, null, ChartDatabase.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ChartDatabase.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(ChartDatabase.DROP_TABLE);
		onCreate(db);
	}
	
}
