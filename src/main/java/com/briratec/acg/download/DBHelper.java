/*
 * Defines the SQLite schema for download progress as one table in which each row joins a
 * download's descriptive fields with one thread's progress, so a download split across several
 * threads is stored as several rows. DownloadDao opens it through getWritableDatabase. That call
 * runs onCreate on a fresh install, and runs onUpgrade when DATABASE_VERSION is higher than the
 * version already stored on the device.
 */
package com.briratec.acg.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "download";
	/**
	 * Raising this value makes the next open call onUpgrade, which drops the table, so every
	 * stored download and its progress is lost.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String DOWNLOAD_TABLE = "file_download";
	public static final String DB_ID = "_id";
	public static final String DOWNLOAD_ID = "downloadId";
	public static final String DOWNLOAD_NAME = "downloadName";
	public static final String DOWNLOAD_TYPE = "downloadType";
	public static final String DOWNLOAD_SIZE = "downloadSize";
	public static final String DOWNLOAD_PATH = "downloadPath";
	public static final String DOWNLOAD_VERSIONCODE = "downloadVersionCode";
	public static final String DOWNLOAD_VERSIONNAME = "downloadVersionName";
	public static final String DOWNLOAD_PACKAGE = "downloadPackage";
	public static final String DOWNLOAD_IMAGE_PATH = "downloadImagePath";
	public static final String DOWNLOAD_ROUTE = "downloadRoute";

	//线程id
	public static final String THREAD_ID = "threadid";
	//线程下载状态
	public static final String STATUS = "status";
	//下载长度
	public static final String DOWN_LENGTH = "downlength";
	//文件大小
	public static final String FILE_SIZE = "filesize";
	//文件目录
	public static final String FILE_DIR = "filedir";
	//文件名
	public static final String FILE_NAME = "filename";
	//创建时间戳
	public static final String CREATE_TIME = "createtime";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("CREATE TABLE IF NOT EXISTS ").append(DOWNLOAD_TABLE).append(" (");
		// AUTOINCREMENT stops SQLite from handing out an _id again after rows are deleted;
		// DownloadDao copies this value into DownloadData.setId.
		sBuilder.append(DB_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sBuilder.append(DOWNLOAD_ID).append(" VARCHAR(50),");
		sBuilder.append(DOWNLOAD_NAME).append(" VARCHAR(50),");
		sBuilder.append(DOWNLOAD_TYPE).append(" INTEGER,");
		// The overall size is kept as text, while the per-thread filesize column below is an
		// INTEGER that DownloadDao reads with getInt.
		sBuilder.append(DOWNLOAD_SIZE).append(" VARCHAR(20),");
		sBuilder.append(DOWNLOAD_PATH).append(" VARCHAR(100),");
		sBuilder.append(DOWNLOAD_VERSIONCODE).append(" VARCHAR(20),");
		sBuilder.append(DOWNLOAD_VERSIONNAME).append(" VARCHAR(20),");
		sBuilder.append(DOWNLOAD_PACKAGE).append(" VARCHAR(50),");
		sBuilder.append(DOWNLOAD_IMAGE_PATH).append(" VARCHAR(100),");
		sBuilder.append(DOWNLOAD_ROUTE).append(" INTEGER,");
		sBuilder.append(THREAD_ID).append(" INTEGER,");
		sBuilder.append(STATUS).append(" INTEGER,");
		sBuilder.append(DOWN_LENGTH).append(" INTEGER,");
		sBuilder.append(FILE_SIZE).append(" INTEGER,");
		sBuilder.append(FILE_DIR).append(" VARCHAR(150),");
		sBuilder.append(FILE_NAME).append(" VARCHAR(50),");
		// createtime is declared as text, but DownloadDao writes a long into it and reads it back
		// with Long.parseLong, so each row must hold a decimal number or those reads throw.
		sBuilder.append(CREATE_TIME).append(" VARCHAR(50))");
		db.execSQL(sBuilder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
	    int newVersion) {
		// The table is dropped whatever oldVersion is, so no rows carry over from one schema
		// version to the next.
		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_TABLE);
		onCreate(db);
	}

}
