/*
 * Opens the SQLite file of saved server connections and creates the HistoryList table the first
 * time the file is opened. One helper instance is shared through getInstance, so every adapter
 * uses the same database connection. TableConst publishes the table and column names that the
 * adapter builds its queries from.
 */
package com.tencent.isux.psplay.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ConnectionListDbHelper extends SQLiteOpenHelper {

	private static ConnectionListDbHelper instance = null;
	
	private ConnectionListDbHelper(Context context) {
		super(context, Const.DB_NAME, null, Const.DB_VERSION);
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return the shared helper instance
	 */
	synchronized static ConnectionListDbHelper getInstance(Context context) {
		// The context is used only on the first call; contexts passed later are ignored.
		if (ConnectionListDbHelper.instance == null)
			ConnectionListDbHelper.instance = new ConnectionListDbHelper(context);

		return ConnectionListDbHelper.instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The _id column auto-increments. The timestamp column has no declared type and falls back
		// to the current time when a row is inserted without it.
		String sql = "create table " + TableConst.TABLE_NAME + "("
			+ TableConst._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ TableConst.SERVER_NAME + " TEXT,"
			+ TableConst.SERVER_IP + " TEXT,"
			+ TableConst.SERVER_PASSWORD + " TEXT,"
			+ TableConst.LAST_CONNECTING_TIME + " TIMESTAMP,"
			+ TableConst.TIME_STAMP + " DEFAULT CURRENT_TIMESTAMP NOT NULL);";
			
		db.execSQL(sql);
	}

	/**
	 * With an empty body, raising DB_VERSION leaves the existing table unchanged.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}
	
	private static final class Const {
        /**
		 * database name
		 */
        public static final String DB_NAME = "ConnectionList.db";
        /**
		 * database version
		 */
        public static final int DB_VERSION = 1;
    }
	
    /** references to table and columns */
    public final static class TableConst {

        public static final String TABLE_NAME = "HistoryList";
        public static final String _ID = "_id";
        public static final String SERVER_NAME = "server_name";
        public static final String SERVER_IP = "server_ip";
        public static final String SERVER_PASSWORD = "server_password";
        public static final String LAST_CONNECTING_TIME = "last_connecting_time";
        public static final String TIME_STAMP = "timestamp";
    }
}
