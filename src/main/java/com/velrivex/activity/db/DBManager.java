/*
 * Keeps one DateSqlit record per date in the SQLite table DateTable, using a writable database
 * that DatabaseHelper opens once in the constructor. Every method then shares that handle until
 * closeDB closes it. addOne looks the date up with queryOneDate, then inserts or updates inside
 * one transaction. addDatas inserts a whole list in one transaction. Reads go through the queryAll
 * and queryone cursors, which are copied column by column into DateSqlit objects.
 */
package com.velrivex.activity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrivex.activity.info.DateSqlit;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DatabaseHelper(context);
		//因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
		//所以要确保context已初始化,也可以把实例化DBManager步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	// 增加
	public void addOne(DateSqlit person) {
		db.beginTransaction(); // 开始事务
		try {
			//这里执行多条sql语句即可实现事物处理
			
			DateSqlit per = queryOneDate(person.getDate());
			// queryOneDate never returns null; with no matching row it returns an empty DateSqlit
			// whose date is "", which is what this test really catches.
			if (per == null || per.getDate() == null || per.getDate().isEmpty())//如果为空则插入一条数据
			{
				// The positional INSERT gives no column names, so DateTable's columns must be in
				// exactly this order: date, direction, tunye, isbath, mealTime, milkAmount,
				// sleepTime, milkTime, fushiSort, defecateColor.
				db.execSQL("INSERT INTO DateTable VALUES(?, ?, ?, ?, ?, ?,?,?,?,?)", new Object[] {
						person.date, person.direction, person.tunye,person.isbath,person.mealTime,person.milkAmount,
						person.sleepTime,person.milkTime,person.fushiSort,person.defecateColor });
			}
			else//否则更新
			{
				// updateDate uses the same db handle, so its update runs inside the transaction
				// opened above and commits or rolls back with it.
				updateDate(person);
			}
			
			
			db.setTransactionSuccessful(); // 设置事务成功完成，否则事务全体回滚
		} finally {
			db.endTransaction(); // 结束事务  
		}
	}

	/**
	 * No existence check is made here, so each list element becomes a new row even if its date is
	 * already stored. The rows commit together or not at all, and an empty list commits an empty
	 * transaction.
	 */
	public void addDatas(List<DateSqlit> persons) {
		db.beginTransaction(); // 开始事务

		try {
			for (DateSqlit person : persons) {

				db.execSQL("INSERT INTO DateTable VALUES(?, ?, ?, ?, ?, ?,?,?,?,?)", new Object[] {
						person.date, person.direction, person.tunye,person.isbath,person.mealTime,person.milkAmount,
						person.sleepTime,person.milkTime,person.fushiSort,person.defecateColor});
			}

			db.setTransactionSuccessful(); // 事务成功，
		} finally {
			db.endTransaction(); // 结束事务 
		}

	}
	
	/**
	 * Overwrites every column except date by name on rows whose date equals person.date. When no
	 * row matches, update affects zero rows and that count is ignored.
	 */
	public void updateDate(DateSqlit person)
	{		
	    ContentValues cv = new ContentValues(); 
	    cv.put("direction", person.direction);
	    cv.put("tunye", person.tunye);
	    cv.put("mealTime", person.mealTime);
	    cv.put("isbath", person.isbath);
	    cv.put("milkAmount", person.milkAmount);
	    cv.put("sleepTime", person.sleepTime);

	    cv.put("milkTime", person.milkTime); //添加奶耗时
	    cv.put("fushiSort", person.fushiSort); //添加辅食分类
	    cv.put("defecateColor", person.defecateColor); //宝宝便便颜色状况
		
	    db.update("DateTable", cv, "date = ?", new String[]{person.date});
		
	}
	
	public void deleteDate() {
				
		// The always-true where clause "1=1" removes every row in the table.
		db.delete("DateTable","1=1",null);
	}
	
	/**
	 * Builds one DateSqlit per row in cursor order and closes the cursor before returning; an
	 * empty table gives an empty list.
	 */
	public List<DateSqlit> queryAllDate() {
		ArrayList<DateSqlit> persons = new ArrayList<DateSqlit>();
		Cursor c = queryAll();
		while (c.moveToNext()) {
			DateSqlit per = new DateSqlit();
			per.date = c.getString(c.getColumnIndex("date"));
			per.direction = c.getString(c.getColumnIndex("direction"));
			per.tunye = c.getString(c.getColumnIndex("tunye"));
			per.isbath = c.getString(c.getColumnIndex("isbath"));
			per.mealTime = c.getString(c.getColumnIndex("mealTime"));
			per.milkAmount = c.getString(c.getColumnIndex("milkAmount"));
			per.sleepTime = c.getString(c.getColumnIndex("sleepTime"));
			
			per.milkTime = c.getString(c.getColumnIndex("milkTime")); //添加奶耗时
			per.fushiSort = c.getString(c.getColumnIndex("fushiSort")); //添加辅食分类
			per.defecateColor = c.getString(c.getColumnIndex("defecateColor")); //宝宝便便颜色状况
			persons.add(per);
		}
		c.close();
		return persons;
	} 
	
	/**
	 * With no match, the DateSqlit created before the loop is returned. If several rows share the
	 * date, each pass replaces per, so the last row read wins.
	 */
	public DateSqlit queryOneDate(String date) {
		Cursor c = queryone(date);
		DateSqlit per = new DateSqlit();
		while (c.moveToNext()) {
			per = new DateSqlit();

			per.date = c.getString(c.getColumnIndex("date"));
			per.direction = c.getString(c.getColumnIndex("direction"));
			per.tunye = c.getString(c.getColumnIndex("tunye"));
			per.mealTime = c.getString(c.getColumnIndex("mealTime"));
			per.isbath = c.getString(c.getColumnIndex("isbath"));
			per.milkAmount = c.getString(c.getColumnIndex("milkAmount"));
			per.sleepTime = c.getString(c.getColumnIndex("sleepTime"));
	
			per.milkTime = c.getString(c.getColumnIndex("milkTime")); //添加奶耗时
			per.fushiSort = c.getString(c.getColumnIndex("fushiSort")); //添加辅食分类
			per.defecateColor = c.getString(c.getColumnIndex("defecateColor")); //宝宝便便颜色状况
		}
		c.close();
		return per;
	} 

	/**
	 * The caller owns the returned cursor and must close it, as queryAllDate does.
	 */
	public Cursor queryAll() {
		return db.rawQuery("SELECT * FROM DateTable", null);
	}

	public Cursor queryone(String date) {
		// DATE matches the column date because SQLite identifiers are case-insensitive; the date
		// is bound as a parameter rather than spliced into the SQL.
		return db.rawQuery("SELECT * FROM DateTable WHERE DATE=? ",new String[]{date});
	}

	public void closeDB() {
		db.close(); 
	}

}
