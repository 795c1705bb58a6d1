/*
 * Stores sent messages, favorites, recent city searches and recent keyword searches in a local
 * SQLite database at schema version 3. Insert, delete and clear methods open a handle and close it
 * within each call. The cursor-returning getters reuse the shared db field, reopening it when it
 * is null or closed, and leave it open until close() is called. Message and favorite lists are
 * paged ten rows at a time, newest _id first, with the page count from the matching pages method.
 * History adds remove an identical entry before inserting, so a repeated entry moves to the top.
 */
package com.valtenor.prisaren.jxclient.lips.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "xrlogistics.db";
	private static final String TBL_SENDMSGNAME = "SendMsgTbl";
	private static final String TBL_FAVORITES = "FavoritesTbl";//收藏
	private static final String TBL_HISTORY_CITY = "HistoryCityTbl";	//搜索城市历史记录
	private static final String TBL_HISTORY_SEARCH = "HistorySearchTbl";	//搜索历史记录

	private static final String CREATE_SENDMSGTBL = " create table  " + TBL_SENDMSGNAME
			+ "(_id integer primary key autoincrement,msgtype integer,"
			+ "city text, message text,tel text,sendtime text) ";
	private static final String CREATE_FAVORITESTBL = " create table  " + TBL_FAVORITES
			+ "(_id integer primary key autoincrement,sysid integer,msgtype integer,"
			+ "city text, message text,tel text,sendtime text) ";
	
	private static final String CREATE_HISTORYCITYTBL = "create table " + TBL_HISTORY_CITY
			+ " (_id integer primary key autoincrement,city text)";	
	private static final String CREATE_HISTORYSEARCHTBL = "create table " + TBL_HISTORY_SEARCH
			+ "(_id integer primary key autoincrement,city text,searchkey text,msgtype integer)";
	
	/**
	 * Shared handle for the cursor getters; it is also assigned in onCreate and onUpgrade and set
	 * to null by close().
	 */
	private SQLiteDatabase db;
	/**
	 * Scratch value for page counting, overwritten on each call.
	 */
	private int pageNum;

	public DBHelper(Context c)
	{
		// Databases created at a lower version are passed to onUpgrade when first opened.
		super(c, DB_NAME, null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		this.db = db;
		db.execSQL(CREATE_SENDMSGTBL);
		db.execSQL(CREATE_FAVORITESTBL);
		db.execSQL(CREATE_HISTORYCITYTBL);
		db.execSQL(CREATE_HISTORYSEARCHTBL);
	}

	public void insertSendMsg(ContentValues values)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// 插入一条记录
		db.insert(TBL_SENDMSGNAME, null, values);
		db.close();
	}

	public int getSendMsgPages()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TBL_SENDMSGNAME, null, null, null, null, null, null);
		// Ceiling division by ten: 25 rows gives 2, then 20 < 25 raises it to 3; 20 rows stays 2;
		// an empty table gives 0.
		pageNum = c.getCount() / 10;
		if (pageNum * 10 < c.getCount())
			pageNum++;
		c.close();
		db.close();
		return pageNum;// 总页数
	}

	public Cursor getSendMsg(int pageID)
	{
		if (db == null || !db.isOpen())
			db = this.getReadableDatabase();

		int begin = 0;
		// Pages start at 1, and 0 or negative values read as page 1; page 3 gives offset 20, i.e.
		// the 21st to 30th newest rows. The caller must close the returned cursor.
		if (pageID > 1)
		{
			begin = (pageID - 1) * 10;
		}
		return db.rawQuery(
				"Select * From " + TBL_SENDMSGNAME
						+ " order by _id desc Limit 10 Offset "
						+ String.valueOf(begin), null);
	}

	public void delSendMsg(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TBL_SENDMSGNAME, "_id=?", new String[]
		{ String.valueOf(id) });
		db.close();
	}

	public void clearSendMsg()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TBL_SENDMSGNAME, null, null);
		db.close();
	}

	public void insertFavMsg(ContentValues values)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// 插入一条记录
		db.insert(TBL_FAVORITES, null, values);
		db.close();
	}

	public int getFavMsgPages()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TBL_FAVORITES, null, null, null, null, null,
				null);
		// 整除时没有余数
		pageNum = c.getCount() / 10;
		// Same ceiling division as getSendMsgPages, over favorites.
		if (pageNum * 10 < c.getCount())
			pageNum++;
		c.close();
		db.close();
		return pageNum;// 总页数
	}

	public Cursor getFavMsg(int pageID)
	{
		if (db == null || !db.isOpen())
			db = this.getReadableDatabase();

		int begin = 0;
		if (pageID > 1)
		{
			begin = (pageID - 1) * 10;
		}
		return db.rawQuery(
				"Select * From " + TBL_FAVORITES
						+ " order by _id desc Limit 10 Offset "
						+ String.valueOf(begin), null);
	}
	
	public Cursor getFavMsgBySysId(int sysid)
	{
		if (db == null || !db.isOpen())
			db = this.getReadableDatabase();
		
		// Yields null for a non-positive id or no match, so a non-null cursor has at least one
		// row; the shared handle is opened even when the id is rejected.
		if(sysid <= 0)
			return null;
		
		Cursor cursor = null;
		cursor = db.rawQuery("select * from " + TBL_FAVORITES + " where sysid="+sysid, null);
		if(cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

	public void delFavMsg(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TBL_FAVORITES, "_id=?", new String[]
		{ String.valueOf(id) });
		db.close();
	}

	public void clearFavMsg()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TBL_FAVORITES, null, null);
		db.close();
	}

	/**
	 * Deleting the same city before inserting gives it a new, higher _id, so a repeated city is
	 * stored once and listed first by getHistoryCity.
	 */
	public void addHistoryCity(ContentValues values)
	{
		SQLiteDatabase sdb = this.getWritableDatabase();
		sdb.delete(TBL_HISTORY_CITY, "city=?", new String[]
		{values.getAsString("city")});
		sdb.insert(TBL_HISTORY_CITY, null, values);
		sdb.close();		
	}
	public Cursor getHistoryCity()
	{
		if (db == null || !db.isOpen())
			db = this.getReadableDatabase();
		// Only the five most recently added cities are returned.
		return db.rawQuery("Select * From "+TBL_HISTORY_CITY+" order by _id desc Limit 5", null);
	}
	
	public void addHistorySearch(ContentValues values)
	{
		
		SQLiteDatabase sdb = this.getWritableDatabase();
		// An entry counts as a duplicate only when city, search key and message type all match.
		sdb.delete(TBL_HISTORY_SEARCH, "city=? and searchkey=? and msgtype=?", new String[]
		{values.getAsString("city"),values.getAsString("searchkey"),values.getAsString("msgtype")});
		sdb.insert(TBL_HISTORY_SEARCH, null, values);
		sdb.close();	
	}
	public Cursor getHistorySearch()
	{
		if (db == null || !db.isOpen())
			db = this.getReadableDatabase();
		return db.rawQuery("Select * From "+TBL_HISTORY_SEARCH+" order by _id desc Limit 10", null);
	}
	
	@Override
	public void close()
	{
		// Closes only the shared getter handle; the per-call methods close their own handles.
		if (db != null)
			db.close();
		db = null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
			// Only the two history tables are created here; the message and favorite tables and
			// their rows are kept as they are.
			this.db = db;
			db.execSQL(CREATE_HISTORYCITYTBL);
			db.execSQL(CREATE_HISTORYSEARCHTBL);
	}
}
