/*
 * Reads and writes the HistoryList table of saved servers through the database of the shared
 * ConnectionListDbHelper. Records are matched by server name, by IP, or by either one when both
 * are given. saveRecord looks for a match first and then calls updateRecord or inserts a new row.
 * Query methods return a cursor on its first row, or null when nothing matches, and the caller
 * must close any cursor it gets. Invalid arguments are reported to Analytics and yield 0 or null
 * instead of an exception.
 */
package com.tencent.isux.psplay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.PsPlayApplication;
import com.tencent.isux.psplay.core.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HistoryDatabaseAdapter {
	
	public static Context context = null;
	
	ConnectionListDbHelper dbHelper = null;
	SQLiteDatabase database = null;

	private int pendingCount = 0;
    
    public HistoryDatabaseAdapter() {
		super();
		
		context = PsPlayApplication.getInstance();
		
		dbHelper = ConnectionListDbHelper.getInstance(context);
		// The writes below go through this same database object.
		database = dbHelper.getReadableDatabase();
	}

    /* 删除记录：根据服务器名称或IP */
	/**
	 * Delete a record from HistoryList table by server name or ip.
	 * 
	 * @param serverName the server name to match
	 * @param serverIp the server ip to match
	 * @return the deleted rows count.
	 */
	public final int deleteRecord(String serverName, String serverIp) {
		int deletedRow = 0;
		
		if(AppUtils.isNotEmpty(serverName) && AppUtils.isNotEmpty(serverIp)) {
			deletedRow = database.delete(
					ConnectionListDbHelper.TableConst.TABLE_NAME, 
					ConnectionListDbHelper.TableConst.SERVER_NAME + " = ? " + "OR "
						+ ConnectionListDbHelper.TableConst.SERVER_IP + " = ?", 
					new String[]{serverName, serverIp});
		} else if(AppUtils.isNotEmpty(serverName)) {
			deletedRow = database.delete(
					ConnectionListDbHelper.TableConst.TABLE_NAME, 
					ConnectionListDbHelper.TableConst.SERVER_NAME + " = ?", 
					new String[]{serverName});
		} else if(AppUtils.isNotEmpty(serverIp)) {
			deletedRow = database.delete(
					ConnectionListDbHelper.TableConst.TABLE_NAME, 
					ConnectionListDbHelper.TableConst.SERVER_IP + " = ?", 
					new String[]{serverIp});
		} else {
			Analytics.reportError(context, "DatabaseAdapter: Fatal error: server_name and server_ip are all null!");
			deletedRow = 0;
		}
		return deletedRow;
	}
	
	public final int saveRecord(String serverName, String serverIp, String serverPwd,
			String lastConnTime) {
		Cursor cursor =	null;
		int result;
		
		/* 首先，判断将要保存的记录是否已经存在于数据库中 */
		if(AppUtils.isNotEmpty(serverName) && AppUtils.isNotEmpty(serverIp)) {
			// The lookup uses the same name-OR-IP rule as deleteRecord, so a row that shares only
			// the name or only the IP counts as existing.
			cursor = database.query(ConnectionListDbHelper.TableConst.TABLE_NAME, null,
					ConnectionListDbHelper.TableConst.SERVER_NAME + " = ? " + "OR "
						+ ConnectionListDbHelper.TableConst.SERVER_IP + " = ?", 
					new String[]{serverName, serverIp}, null, null, null);
		} else if(AppUtils.isNotEmpty(serverName)) {
			cursor = database.query(ConnectionListDbHelper.TableConst.TABLE_NAME, null,
					ConnectionListDbHelper.TableConst.SERVER_NAME + " = ?", 
					new String[]{serverName}, null, null, null);
		} else if(AppUtils.isNotEmpty(serverIp)) {
			cursor = database.query(ConnectionListDbHelper.TableConst.TABLE_NAME, null,
					ConnectionListDbHelper.TableConst.SERVER_IP + " = ?", 
					new String[]{serverIp}, null, null, null);
		} else {
			Analytics.reportError(context, "DatabaseAdapter: Fatal error: server_name and server_ip are all null!");
		}
		
		if (cursor != null) {
			// Moving to the first row lets the code below read that row's last connecting time.
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {// if not contained in the HistoryList table
				cursor.close();
				cursor = null;
			}
		}
		
		if(cursor != null) {// the record has been existed in the database, update it here.
			
			// An empty lastConnTime is replaced by the value in the first matched row, so the
			// update does not blank the stored time.
			if(AppUtils.isEmpty(lastConnTime)) {
				// use the original last connecting time instead if not specified.
				lastConnTime = cursor.getString(cursor.getColumnIndex(
						ConnectionListDbHelper.TableConst.LAST_CONNECTING_TIME));
			}
			cursor.close();
			
			// The update matches rows the same way as the lookup, so more than one row may be
			// overwritten.
			result = updateRecord(serverName, serverIp, serverPwd, lastConnTime);
			return result;
		}
		
		// A new row needs both an IP and a password; the server name may be empty or null.
		if(!AppUtils.isEmpty(serverIp)
			&& !AppUtils.isEmpty(serverPwd)) {// insert operation
			ContentValues initValues = new ContentValues();
	        // Putting null into _id lets SQLite assign the next auto-increment key.
	        initValues.putNull(ConnectionListDbHelper.TableConst._ID);
	        initValues.put(ConnectionListDbHelper.TableConst.SERVER_NAME, serverName);
	        initValues.put(ConnectionListDbHelper.TableConst.SERVER_IP, serverIp);
	        initValues.put(ConnectionListDbHelper.TableConst.SERVER_PASSWORD, serverPwd);
	        initValues.put(ConnectionListDbHelper.TableConst.LAST_CONNECTING_TIME, lastConnTime);
	        
	        // The stamp is stored as text, so getHistoryCursor's DESC order compares strings. The
	        // year-first layout with a 24-hour HH keeps that text order chronological.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a", Locale.getDefault());
			String currentTime = sdf.format(new Date());
	        initValues.put(ConnectionListDbHelper.TableConst.TIME_STAMP, currentTime);
	        
	        // insert returns -1 on failure, which is mapped to 0; success returns 1.
	        if (-1 == database.insert(
	        		ConnectionListDbHelper.TableConst.TABLE_NAME, null, initValues)) { 
		        Analytics.reportError(context, "DatabaseAdapter: insert record error! record:" + serverName + "," + serverIp + "," + lastConnTime);
	        	result = 0;
	        } else {
	        	result = 1;
	        }
		} else {
			Analytics.reportError(context, "DatabaseAdapter: Fatal error: both server_ip and server_password are not allowed to be null!");
			return 0;
		}
		
        return result;
	}
	
	/**
	 * 获取历史记录列表Cursor
	 * 
	 * @return	获取不到历史纪录时返回null，否则返回Cursor:cursor是将有最后连接时间的记录按时间戳降序放在前面，
	 * 			然后是没有最后连接时间的历史纪录（按IP升序）。<br>
	 * 			警告：编程者必须负责关闭cursor！否则会引起泄露！
	 */
	public final Cursor getHistoryCursor() {
		// The first cursor holds rows that have a last connecting time, newest stamp first. The
		// second holds rows without one, sorted by IP as text.
		Cursor[] cursors = new Cursor[]{
				this.database.query(ConnectionListDbHelper.TableConst.TABLE_NAME, null, 
						ConnectionListDbHelper.TableConst.LAST_CONNECTING_TIME + " NOTNULL",
						null, null, null, ConnectionListDbHelper.TableConst.TIME_STAMP + " DESC"),
				this.database.query(ConnectionListDbHelper.TableConst.TABLE_NAME, null, 
							ConnectionListDbHelper.TableConst.LAST_CONNECTING_TIME + " ISNULL",
							null, null, null, ConnectionListDbHelper.TableConst.SERVER_IP + " ASC")
		};
		// MergeCursor chains the two cursors, so its count is their sum and the ordered groups
		// stay in sequence.
		Cursor historyCursor = new MergeCursor(cursors);
		historyCursor.moveToFirst();
				
		// Closing the merged cursor also closes both inner cursors.
		if (historyCursor.getCount() == 0) {
			historyCursor.close();
			return null;
		}
		return historyCursor;
	}
	
	public final int updateRecord(String serverName, String serverIp, String serverPwd,
			String lastConnTime) {
		// ContentValues keeps null values, so a null argument writes NULL into that column; e.g. a
		// null serverName clears server_name in every matched row.
		ContentValues values = new ContentValues();
        values.put(ConnectionListDbHelper.TableConst.SERVER_NAME, serverName);
        values.put(ConnectionListDbHelper.TableConst.SERVER_IP, serverIp);
        values.put(ConnectionListDbHelper.TableConst.SERVER_PASSWORD, serverPwd);
        values.put(ConnectionListDbHelper.TableConst.LAST_CONNECTING_TIME, lastConnTime);
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a", Locale.getDefault());
		String currentTime = sdf.format(new Date());
        values.put(ConnectionListDbHelper.TableConst.TIME_STAMP, currentTime);
        
        int updatedRow = 0;
        if(AppUtils.isNotEmpty(serverName) && AppUtils.isNotEmpty(serverIp)) {
	        updatedRow = database.update(ConnectionListDbHelper.TableConst.TABLE_NAME, 
	        		values, 
			        ConnectionListDbHelper.TableConst.SERVER_NAME + " = ? " + "OR "
					+ ConnectionListDbHelper.TableConst.SERVER_IP + " = ?", 
					new String[]{serverName, serverIp});
        } else if(AppUtils.isNotEmpty(serverName)) {
        	updatedRow = database.update(ConnectionListDbHelper.TableConst.TABLE_NAME, 
	        		values, 
			        ConnectionListDbHelper.TableConst.SERVER_NAME + " = ?", 
					new String[]{serverName});
        } else if(AppUtils.isNotEmpty(serverIp)){
        	updatedRow = database.update(ConnectionListDbHelper.TableConst.TABLE_NAME, 
	        		values, 
			        ConnectionListDbHelper.TableConst.SERVER_IP + " = ?", 
					new String[]{serverIp});
        } else {
        	// With neither key given, no row is touched and 0 is returned.
        	updatedRow = 0;
			Analytics.reportError(context, "DatabaseAdapter: Fatal error: server_name and server_ip are all null!");
        }
        return updatedRow;
	}
	
	/**
	 * 根据关键字和关键字的值来搜索一个指定的纪录
	 * @param keyField 关键字（列名）
	 * @param keyVal 关键字的值
	 * @return
	 * 	       Cursor of the record which has indicated field,
	 *         null if there is nothing in the HistoryList
	 */
	public final Cursor queryByKey(String keyField, String keyVal) {	
		if(AppUtils.isEmpty(keyField) || AppUtils.isEmpty(keyVal)) {
			Analytics.reportError(context, "DatabaseAdapter: Fatal error: both key and value are not allowed to be null!");
			return null;
		}
		
		Cursor cursor = null;
		// keyField goes into the SQL text as it is, so it must be a column name such as a
		// TableConst constant; only keyVal is bound as an argument.
		cursor = database.query(ConnectionListDbHelper.TableConst.TABLE_NAME,
				null,
				new StringBuilder(keyField).append(" = ?").toString(),
				new String[]{keyVal}, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
				cursor = null;
			}
		}
		
		return cursor;
	}
}
