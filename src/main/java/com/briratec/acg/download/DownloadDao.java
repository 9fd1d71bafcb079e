/*
 * Stores and reads per-thread download progress in DBHelper's table through one lazily opened
 * SQLiteDatabase held in a field. Writers such as insert, updateStatus and updateDownloadLength
 * change rows by downloadPath. Readers return either one column from the first matching row or
 * whole DownloadData objects built column by column. updateStatus, updateFileSize and
 * updateFileDirAndName write every row of a path, so after them the first row's value matches
 * every other row of that download.
 */
package com.briratec.acg.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Each download has one row per thread, and all of that download's rows share its downloadPath.
 * Every lookup and update here is keyed by that column, and the fileId and downloadId arguments
 * are matched against it too. Each method opens the database on first use (and after
 * closeDatabase) and returns an empty or zero result if it is still null.
 */
public class DownloadDao {
	private static final String TAG = "DownloadDao";
	// 存放数据库的模块
	private DBHelper dbHelper;
	// 对数据库进行读取
	private SQLiteDatabase db;

	/**
	 * Only builds the helper; no database is opened until the first query or write.
	 */
	public DownloadDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * getWritableDatabase creates the table through DBHelper.onCreate, or rebuilds it through
	 * onUpgrade, when it first opens the file.
	 */
	public void openDatabase() {
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * A second call finds db null and does nothing.
	 */
	public void closeDatabase() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
	}

	/**
	 * 获取每条线程最后已经下载到的长度
	 * 
	 * @param filePath
	 * @return
	 */
	public Map<Integer, Integer> getDownloadLengthData(String filePath) {
		// Maps each thread id to its saved byte count for one download. An unknown path yields an
		// empty map, and if two rows share a thread id the row read later wins.
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			// filePath + "" turns a null argument into the text "null", so the query then matches
			// only a row whose path is literally that text.
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.THREAD_ID, DBHelper.DOWN_LENGTH }, DBHelper.DOWNLOAD_PATH + "=?",
					new String[] { filePath + "" }, null, null, null);
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
			cursor.close();
			Log.d(TAG, "getDownloadLength success");
		}
		return data;
	}

	/**
	 * 删除该文件所有线程的下载进度
	 * 
	 * @param filePath
	 */
	public void delete(String filePath) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			// Removes every thread row of that download in one statement, so its progress and its
			// metadata go together.
			db.delete(DBHelper.DOWNLOAD_TABLE, "downloadPath=?", new String[] { filePath });
		}
	}

	/**
	 * 查询是否存在该downloadPath的下载信息
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean isExist(String filePath) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.DOWNLOAD_PATH }, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath }, null, null,
					null);
			// Any single matching row is enough for true.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * 保存参数
	 */
	public void insert(DownloadData downloadData, long createTime, int threadId, int status, int fileSize) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			// Fills the row for one thread of the download. downlength, filedir and filename are
			// left unset here and are filled later through updateDownloadLength, and
			// updateFileDirAndName or updateFileName.
			ContentValues values = new ContentValues();
			values.put(DBHelper.DOWNLOAD_ID, downloadData.getDownloadId());
			values.put(DBHelper.DOWNLOAD_NAME, downloadData.getDownloadName());
			values.put(DBHelper.DOWNLOAD_TYPE, downloadData.getDownloadType());
			values.put(DBHelper.DOWNLOAD_SIZE, downloadData.getDownloadSize());
			values.put(DBHelper.DOWNLOAD_PATH, downloadData.getDownloadPath());
			values.put(DBHelper.DOWNLOAD_VERSIONCODE, downloadData.getDownloadVersionCode());
			values.put(DBHelper.DOWNLOAD_VERSIONNAME, downloadData.getDownloadVersionName());
			values.put(DBHelper.DOWNLOAD_PACKAGE, downloadData.getDownloadPackage());
			values.put(DBHelper.DOWNLOAD_IMAGE_PATH, downloadData.getDownloadImagePath());
			values.put(DBHelper.DOWNLOAD_ROUTE, downloadData.getDownloadRoute());
			// The long goes into a text column, so getCreateTime and the DownloadData readers get
			// it back as a decimal string and parse it.
			values.put(DBHelper.CREATE_TIME, createTime);
			values.put(DBHelper.THREAD_ID, threadId);
			values.put(DBHelper.STATUS, status);
			values.put(DBHelper.FILE_SIZE, fileSize);
			db.insert(DBHelper.DOWNLOAD_TABLE, null, values);
		}

	}

	/**
	 * 获取创建时间
	 * 
	 * @return
	 */
	public long getCreateTime(String downloadId) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.CREATE_TIME }, DBHelper.DOWNLOAD_PATH + "=?", new String[] { downloadId + "" }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// parseLong throws NumberFormatException if the first row's createtime is null or
				// not a number.
				long createTime = Long.parseLong(cursor.getString(0));
				cursor.close();
				return createTime;
			}

			cursor.close();
		}
		// 0 means the path has no rows.
		return 0;
	}

	/**
	 * 更新文件的下载状态
	 * 
	 * @param filePath
	 * @param state
	 */
	public void updateStatus(String filePath, int state) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(DBHelper.STATUS, state);

			// Every thread row of the path gets the new state, which is what keeps getStatus's
			// first-row read in step with the others.
			db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath + "" });
		}
	}

	/**
	 * 获取文件的状态
	 * 
	 * @param filePath
	 * @return
	 */
	public int getStatus(String filePath) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.STATUS }, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath + "" }, null, null,
					null);
			// Only the first matching row is read, and an unknown path also returns 0, so callers
			// cannot tell it apart from a stored status of 0.
			if (cursor != null && cursor.moveToFirst()) {

				int status = cursor.getInt(0);
				cursor.close();
				return status;
			}

			cursor.close();
		}
		return 0;
	}

	/**
	 * 更新文件大小
	 * 
	 * @param filePath
	 * @param fileSize
	 */
	public void updateFileSize(String filePath, int fileSize) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(DBHelper.FILE_SIZE, fileSize);

			// Like updateStatus, this writes the size into every thread row of the download.
			db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath + "" });
		}
	}

	/**
	 * 获取文件大小
	 * 
	 * @param filePath
	 * @return
	 */
	public int getFileSize(String filePath) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.FILE_SIZE }, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath + "" }, null,
					null, null);
			// Returns the first row's size, or 0 when the path has no rows.
			if (cursor != null && cursor.moveToFirst()) {
				int fileSize = cursor.getInt(0);
				cursor.close();
				return fileSize;
			}

			cursor.close();
		}
		return 0;
	}

	/**
	 * Changes only the name; getIsDownloaded builds the file from both directory and name, so use
	 * updateFileDirAndName when the directory changes too.
	 */
	public void updateFileName(String filePath, String fileName) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(DBHelper.FILE_NAME, fileName);

			db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath + "" });
		}
	}

	public void updateFileDirAndName(String filePath, String fileDir, String fileName) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(DBHelper.FILE_DIR, fileDir);
			values.put(DBHelper.FILE_NAME, fileName);

			db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath + "" });
		}
	}

	public String getFileName(String filePath) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.FILE_NAME }, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath + "" }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				String fileName = cursor.getString(0);
				cursor.close();
				return fileName;
			}
			cursor.close();
		}
		// An empty string signals that the path has no rows.
		return "";
	}

	public String getFileDir(String filePath) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.FILE_DIR }, DBHelper.DOWNLOAD_PATH + "=?", new String[] { filePath + "" }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				String fileDir = cursor.getString(0);
				cursor.close();
				return fileDir;
			}
			cursor.close();
		}
		return "";
	}

	/**
	 * 实时更新每条线程已经下载的文件长度
	 * 
	 * @param filePath
	 * @param map
	 */
	public void updateDownloadLength(String filePath, Map<Integer, Integer> map) {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			// All thread updates share one transaction: if any update throws,
			// setTransactionSuccessful is never reached and endTransaction in finally rolls back
			// every length in the map.
			db.beginTransaction();
			try {
				for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
					ContentValues values = new ContentValues();
					values.put(DBHelper.DOWN_LENGTH, entry.getValue());

					// Each entry updates the one row with this path and thread id; for example
					// {0=1024, 1=2048} sets thread 0's row to 1024 and thread 1's to 2048. An
					// entry for a thread with no row changes nothing.
					db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.DOWNLOAD_PATH + "=? and " + DBHelper.THREAD_ID + "=?", new String[] { filePath + "",
							entry.getKey() + "" });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public List<String> getAllFileId() {
		List<String> ids = new ArrayList<String>();
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.DOWNLOAD_PATH }, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ids.add(cursor.getString(0));
				}
			}
			cursor.close();
		}

		// Each thread row repeats its path, so the list is de-duplicated through a HashSet. For
		// paths A, A, A, B the result holds A and B once each, in the set's iteration order rather
		// than table order.
		HashSet<String> uniqueIds = new HashSet<String>(ids);
		ids.clear();
		ids.addAll(uniqueIds);
		return ids;
	}
	
	/**
	 * 获取下载对象
	 * @param fileId
	 * @return
	 */
	public DownloadData getDownloadData(String fileId){
		if (db == null) {
			openDatabase();
		}
		
		if(db!=null){
			DownloadData downloadData;
			// The object is built from the first matching row only, so per-thread columns such as
			// downlength describe that one thread, not the whole download.
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.DB_ID, DBHelper.DOWNLOAD_ID, DBHelper.DOWNLOAD_NAME, DBHelper.DOWNLOAD_TYPE,
									DBHelper.DOWNLOAD_SIZE, DBHelper.DOWNLOAD_PATH, DBHelper.DOWNLOAD_VERSIONCODE, DBHelper.DOWNLOAD_VERSIONNAME, DBHelper.DOWNLOAD_PACKAGE,
									DBHelper.DOWNLOAD_IMAGE_PATH, DBHelper.DOWNLOAD_ROUTE, DBHelper.CREATE_TIME, DBHelper.STATUS, DBHelper.DOWN_LENGTH, DBHelper.FILE_SIZE,
									DBHelper.FILE_DIR, DBHelper.FILE_NAME }, DBHelper.DOWNLOAD_PATH + "=?", new String[] { fileId + "" }, null, null, null);

			// The getInt and getString indexes below follow the projection array above; adding or
			// reordering a column there shifts every index.
			if(cursor!=null&&cursor.moveToFirst()){
				downloadData = new DownloadData();
				downloadData.setId(cursor.getInt(0));
				downloadData.setDownloadId(cursor.getString(1));
				downloadData.setDownloadName(cursor.getString(2));
				downloadData.setDownloadType(cursor.getInt(3));
				downloadData.setDownloadSize(cursor.getString(4));
				downloadData.setDownloadPath(cursor.getString(5));
				downloadData.setDownloadVersionCode(cursor.getString(6));
				downloadData.setDownloadVersionName(cursor.getString(7));
				downloadData.setDownloadPackage(cursor.getString(8));
				downloadData.setDownloadImagePath(cursor.getString(9));
				downloadData.setDownloadRoute(cursor.getInt(10));
				downloadData.setCreateTime(Long.parseLong(cursor.getString(11)));
				downloadData.setStatus(cursor.getInt(12));
				downloadData.setDownLength(cursor.getInt(13));
				downloadData.setFileSize(cursor.getInt(14));
				downloadData.setFileDir(cursor.getString(15));
				downloadData.setFileName(cursor.getString(16));
				cursor.close();
				return downloadData;
			}
			cursor.close();
		}
		// null when the path has no rows.
		return null;
	}

	public List<DownloadData> getDownloadData(int route) {
		List<DownloadData> downloadDatas = new ArrayList<DownloadData>();
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			// Rows come newest first by createtime. Because that column holds text, the sort
			// compares strings, which matches numeric order only for timestamps with the same
			// number of digits.
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.DB_ID, DBHelper.DOWNLOAD_ID, DBHelper.DOWNLOAD_NAME, DBHelper.DOWNLOAD_TYPE,
							DBHelper.DOWNLOAD_SIZE, DBHelper.DOWNLOAD_PATH, DBHelper.DOWNLOAD_VERSIONCODE, DBHelper.DOWNLOAD_VERSIONNAME, DBHelper.DOWNLOAD_PACKAGE,
							DBHelper.DOWNLOAD_IMAGE_PATH, DBHelper.DOWNLOAD_ROUTE, DBHelper.CREATE_TIME, DBHelper.STATUS, DBHelper.DOWN_LENGTH, DBHelper.FILE_SIZE,
							DBHelper.FILE_DIR, DBHelper.FILE_NAME }, DBHelper.DOWNLOAD_ROUTE + "=?", new String[] { route + "" }, null, null, DBHelper.CREATE_TIME + " DESC");
			
			while (cursor != null && cursor.moveToNext()) {
				DownloadData downloadData;
				
				//跳过downloadId重复的记录
				boolean isAdd = true;
				// Scans what has been kept so far. Rows arrive newest first, so for each
				// downloadId the kept row is the one with the latest createtime, and the other
				// thread rows of that download are skipped.
				for(DownloadData added:downloadDatas){
					if(added.getDownloadId().equals(cursor.getString(1))){
						isAdd = false;
						break;
					}
				}
				if(isAdd){
					downloadData = new DownloadData();
					downloadData.setId(cursor.getInt(0));
					downloadData.setDownloadId(cursor.getString(1));
					downloadData.setDownloadName(cursor.getString(2));
					downloadData.setDownloadType(cursor.getInt(3));
					downloadData.setDownloadSize(cursor.getString(4));
					downloadData.setDownloadPath(cursor.getString(5));
					downloadData.setDownloadVersionCode(cursor.getString(6));
					downloadData.setDownloadVersionName(cursor.getString(7));
					downloadData.setDownloadPackage(cursor.getString(8));
					downloadData.setDownloadImagePath(cursor.getString(9));
					downloadData.setDownloadRoute(cursor.getInt(10));
					downloadData.setCreateTime(Long.parseLong(cursor.getString(11)));
					downloadData.setStatus(cursor.getInt(12));
					downloadData.setDownLength(cursor.getInt(13));
					downloadData.setFileSize(cursor.getInt(14));
					downloadData.setFileDir(cursor.getString(15));
					downloadData.setFileName(cursor.getString(16));
					downloadDatas.add(downloadData);
				}
			}
			cursor.close();
		}
		return downloadDatas;

	}
	
	public boolean getIsDownloaded(String fileId){
		boolean isDownloaded = false;
		if (db == null) {
			openDatabase();
		}
		
		// isExist runs its own query on the same path before the status query runs.
		if (db != null&&isExist(fileId)) {
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.STATUS }, DBHelper.DOWNLOAD_PATH + "=?", new String[] { fileId+"" }, null, null, null);
			
			while (cursor.moveToNext()) {
				// 状态5表示下载完成
				if(cursor.getInt(0)==5){
					// A status-5 row alone is not enough: the file at getFileDir and getFileName,
					// each a further query, must also exist on disk, or the result stays false
					// even though the rows remain.
					File file = new File(getFileDir(fileId),getFileName(fileId));
					if(file.exists()){
						isDownloaded = true;
					}
				} 
			}
			cursor.close();
		}
		return isDownloaded;
		
	}

	/**
	 * Empties the table for every download and route; the table itself stays.
	 */
	public void deleteAll() {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			db.delete(DBHelper.DOWNLOAD_TABLE, null, null);
		}
	}
	
	/**
	 * Removes all rows saved with this route value, across all downloads.
	 */
	public void deleteData(int downloadRoute){
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			db.delete(DBHelper.DOWNLOAD_TABLE, DBHelper.DOWNLOAD_ROUTE + "=?", new String[] { downloadRoute+"" });
		}
	}

	public List<DownloadData> getDownloadedFile() {
		List<DownloadData> downloadDatas = new ArrayList<DownloadData>();
		if (db == null) {
			openDatabase();
		}
		
		if (db != null) {
			// Rows with status 5 come back in whatever order SQLite returns them, since no ORDER
			// BY is given.
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, new String[] { DBHelper.DB_ID, DBHelper.DOWNLOAD_ID, DBHelper.DOWNLOAD_NAME, DBHelper.DOWNLOAD_TYPE,
					DBHelper.DOWNLOAD_SIZE, DBHelper.DOWNLOAD_PATH, DBHelper.DOWNLOAD_VERSIONCODE, DBHelper.DOWNLOAD_VERSIONNAME, DBHelper.DOWNLOAD_PACKAGE,
					DBHelper.DOWNLOAD_IMAGE_PATH, DBHelper.DOWNLOAD_ROUTE, DBHelper.CREATE_TIME, DBHelper.STATUS, DBHelper.DOWN_LENGTH, DBHelper.FILE_SIZE,
					DBHelper.FILE_DIR, DBHelper.FILE_NAME }, DBHelper.STATUS + "=?", new String[] { "5" }, null, null, null);
			while (cursor.moveToNext()) {
				boolean isAdd = true;
				// Keeps the first row met for each downloadPath, so a download with several
				// finished thread rows appears once. Unlike getIsDownloaded, this does not check
				// that the file still exists.
				for(DownloadData added:downloadDatas){
					if(added.getDownloadPath().equals(cursor.getString(5))){
						isAdd = false;
						break;
					}
				}
				if(isAdd){
					DownloadData downloadData = new DownloadData();
					downloadData.setId(cursor.getInt(0));
					downloadData.setDownloadId(cursor.getString(1));
					downloadData.setDownloadName(cursor.getString(2));
					downloadData.setDownloadType(cursor.getInt(3));
					downloadData.setDownloadSize(cursor.getString(4));
					downloadData.setDownloadPath(cursor.getString(5));
					downloadData.setDownloadVersionCode(cursor.getString(6));
					downloadData.setDownloadVersionName(cursor.getString(7));
					downloadData.setDownloadPackage(cursor.getString(8));
					downloadData.setDownloadImagePath(cursor.getString(9));
					downloadData.setDownloadRoute(cursor.getInt(10));
					downloadData.setCreateTime(Long.parseLong(cursor.getString(11)));
					downloadData.setStatus(cursor.getInt(12));
					downloadData.setDownLength(cursor.getInt(13));
					downloadData.setFileSize(cursor.getInt(14));
					downloadData.setFileDir(cursor.getString(15));
					downloadData.setFileName(cursor.getString(16));
					downloadDatas.add(downloadData);
				}
			}
			cursor.close();
		}
		return downloadDatas;
	}

	public void printAll() {
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			// The cursor is closed without being read, so the call only opens the database if
			// needed and runs the query.
			Cursor cursor = db.query(DBHelper.DOWNLOAD_TABLE, null, null, null, null, null, null);
			cursor.close();
		}
	}
}
