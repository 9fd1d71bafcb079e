/*
 * Creates and versions a separate SQLite database with a history table of type and name text
 * pairs. An upgrade drops the table and rebuilds it empty, so raising VERSION discards every
 * stored entry.
 */
package com.briratec.acg.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHistoryHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE = "DBHistory";
	public static final String HISTORY = "history";
	public static final String _ID = "_id";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	
	public static final int VERSION = 3;

	public DBHistoryHelper(Context context) {
		super(context, DATABASE, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ").append(HISTORY)
				.append(" (");
		// Without AUTOINCREMENT this column aliases SQLite's rowid, so an id freed by deleting the
		// highest row can be handed out again.
		builder.append(_ID).append(" INTEGER PRIMARY KEY,");
		builder.append(TYPE).append(" VARCHAR(100),");
		builder.append(NAME).append(" VARCHAR(100))");
		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
								int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + HISTORY);
		onCreate(db);
	}
	
	

}
