/*
 * Process-wide singleton built by initManager from the application context. getDatabase returns a
 * cached handle while it is open. Otherwise it copies the asset of the same name into the database
 * path if no file exists there, then opens the file read-write and caches the handle. getManager
 * returns null until initManager has run.
 */
package com.valtenor.prisaren.jxclient.lips.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 把assets中的数据库复制到数据库目录（只复制一次），再打开它
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager mInstance = null;

	private final Context context;
	private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static void initManager(Context context) {
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}

	public synchronized SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(name);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				FileUtils.copy(context.getAssets().open(name), new FileOutputStream(file));
			}
		} catch (Exception e) {
			// A partly copied file is deleted so the next call copies it again instead of opening
			// it, and this caller gets null.
			file.delete();
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(name, db);
		return db;
	}
}
