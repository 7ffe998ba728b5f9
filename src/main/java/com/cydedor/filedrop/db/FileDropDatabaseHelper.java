/*
 * Creates the transfer table when the database file is first made; on any version change it drops
 * that table and creates it again, so stored transfers are not carried over.
 */
package com.cydedor.filedrop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydedor.filedrop.db.FileDropSQLiteQuery.Transfer;

/**
 * Opens the database that holds the transfer table for FileDropDbManager.
 */
public class FileDropDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "filedrop.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which discards every transfer
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;

	public FileDropDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Transfer.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first means onCreate starts with no transfer table, and no rows are migrated.
		db.execSQL(Transfer.DROP_TABLE);
		onCreate(db);
	}

}
