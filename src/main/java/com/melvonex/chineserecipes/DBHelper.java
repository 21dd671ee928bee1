/*
 * Keeps a one-table SQLite database, installstatus, holding an integer value under an id.
 * inserttodb always writes id 1, so once that row exists a later insert conflicts on the primary
 * key and adds nothing. getData reads rows by id, and numberOfRows counts them, so callers can
 * tell whether a value was ever stored.
 */
package com.melvonex.chineserecipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "recipeworld.db";
	public static final String INSTALLSTATUS_TABLE_NAME = "installstatus";
	public static final String INSTALLSTATUS_COLUMN_ID = "id";
	public static final String INSTALLSTATUS_COLUMN_VAL = "val";

	public DBHelper(Context context) {
		// Version 1; raising it runs onUpgrade, which drops the table and its stored value before
		// recreating it.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table installstatus "
				+ "(id integer primary key, val integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS installstatus");
		onCreate(db);
	}

	public boolean inserttodb(int val) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put(INSTALLSTATUS_COLUMN_ID, 1);
		contentValues.put(INSTALLSTATUS_COLUMN_VAL, val);
		db.insert(INSTALLSTATUS_TABLE_NAME, null, contentValues);
		// Returns true whatever insert reports, so a rejected duplicate also reads as success.
		return true;

	}

	/**
	 * The caller owns the returned cursor and must close it; an empty cursor means no row has that
	 * id.
	 */
	public Cursor getData(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from " + INSTALLSTATUS_TABLE_NAME
				+ " where " + INSTALLSTATUS_COLUMN_ID + "=" + id + "", null);
		return res;
	}

	public int numberOfRows() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts every row; because inserts always use id 1, the count is 0 or 1.
		int numRows = (int) DatabaseUtils.queryNumEntries(db,
				INSTALLSTATUS_TABLE_NAME);
		return numRows;
	}

}
