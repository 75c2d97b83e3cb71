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
		super(context, "chart_db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table chart_table (_id integer primary key autoincrement, kind int,saveddate text,title text,memo text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table chart_table");
		onCreate(db);
	}
	
}
