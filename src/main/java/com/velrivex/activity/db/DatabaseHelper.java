package com.velrivex.activity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 宝宝每日记录数据库：DateTable 的十列与 DBManager 按位置插入的顺序一致
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "baby_date.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS DateTable (date TEXT, direction TEXT, tunye TEXT, isbath TEXT, mealTime TEXT,"
				+ " milkAmount TEXT, sleepTime TEXT, milkTime TEXT, fushiSort TEXT, defecateColor TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
