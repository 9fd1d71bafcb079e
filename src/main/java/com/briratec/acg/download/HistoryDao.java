/*
 * Reads and writes search history rows, each with a type and a name, in the DBHistoryHelper
 * history table. The constructor opens a writable database. That database stays open for all later
 * calls until closeDatabase closes the helper.
 */
package com.briratec.acg.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briratec.acg.model.History;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：DBHistoryHelper 的 history 表
 */
public class HistoryDao {

	private DBHistoryHelper helper;
	private SQLiteDatabase db;

	public HistoryDao(Context context) {
		helper = new DBHistoryHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Returns true when the raw query yields at least one row; the cursor is closed before
	 * returning.
	 */
	public boolean isExist(String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Inserts without a duplicate check, so callers can use isExist first.
	 */
	public void insert(History history) {
		ContentValues values = new ContentValues();
		values.put(DBHistoryHelper.TYPE, history.getType());
		values.put(DBHistoryHelper.NAME, history.getName());
		db.insert(DBHistoryHelper.HISTORY, null, values);
	}

	public void delete(String name) {
		db.delete(DBHistoryHelper.HISTORY, DBHistoryHelper.NAME + "=?", new String[] { name });
	}

	/**
	 * A null where clause removes every row.
	 */
	public void deleteAll() {
		db.delete(DBHistoryHelper.HISTORY, null, null);
	}

	/** 最近的在前 */
	public List<History> getAll() {
		List<History> list = new ArrayList<History>();
		Cursor cursor = db.query(DBHistoryHelper.HISTORY, null, null, null,
				null, null, DBHistoryHelper._ID + " desc");
		// Rows arrive sorted by _ID descending. Columns are found by name, so their order in the
		// table does not matter.
		while (cursor.moveToNext()) {
			History history = new History();
			history.setType(cursor.getString(cursor.getColumnIndex(DBHistoryHelper.TYPE)));
			history.setName(cursor.getString(cursor.getColumnIndex(DBHistoryHelper.NAME)));
			list.add(history);
		}
		cursor.close();
		return list;
	}

	public void closeDatabase() {
		helper.close();
	}
}
