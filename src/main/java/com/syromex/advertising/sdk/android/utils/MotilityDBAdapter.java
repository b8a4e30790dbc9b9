/*
 * Keeps string values by key in one SQLite table, which is created the first time the database is
 * opened. Callers open, then read or write, then close. Reads and writes use the handle set by
 * open, so open must run first.
 */
package com.syromex.advertising.sdk.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own database: one table of values by key.
 */
public class MotilityDBAdapter {

	private static final String DATABASE_NAME = "motility.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "motility_data";
	private static final String KEY = "data_key";
	private static final String VALUE = "data_value";

	private final DatabaseHelper helper;
	/**
	 * Set by open; null until then.
	 */
	private SQLiteDatabase db;

	public MotilityDBAdapter(Context ctx) {
		helper = new DatabaseHelper(ctx);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper also closes the database handle obtained in open.
		helper.close();
	}

	/**
	 * @return the value stored under the key, or null
	 */
	public String readString(String key) {
		Cursor cursor = db.query(TABLE, new String[] { VALUE }, KEY + " = ?", new String[] { key }, null, null, null);
		try {
			// The key is the primary key, so at most one row matches; no row gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the value under a new key, or replaces the row of the key.
	 */
	public void writeObject(String value, String key) {
		ContentValues values = new ContentValues();
		values.put(KEY, key);
		values.put(VALUE, value);
		// CONFLICT_REPLACE removes the existing row of the key and inserts the new one.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateObject(String value, String key) {
		ContentValues values = new ContentValues();
		values.put(VALUE, value);
		// Changes nothing when the key has no row yet, unlike writeObject.
		db.update(TABLE, values, KEY + " = ?", new String[] { key });
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// only one version so far
		}
	}
}
