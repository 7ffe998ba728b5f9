/*
 * Keeps file-transfer records in a SQLite table through one shared instance that init creates.
 * Each public method opens a database from the helper and runs one statement built from the
 * FileDropSQLiteQuery.Transfer constants. It logs any SQLiteException and closes the database in
 * finally, so no connection stays open between calls. Rows are keyed by the model's hashCode:
 * insert stores it, and the state update and the single delete find rows by it. Reads rebuild
 * lightweight dummy models from the stored columns.
 */
package com.cydedor.filedrop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.cydedor.filedrop.data.model.FileDropTransferDummyModel;
import com.cydedor.filedrop.data.model.FileDropTransferModel;
import com.cydedor.filedrop.db.FileDropSQLiteQuery.Transfer;

import java.util.ArrayList;
import java.util.List;

public class FileDropDbManager {
	
	private static final String TAG = FileDropDbManager.class.getSimpleName();
	
	private FileDropDatabaseHelper dbHelper;
	
	private static FileDropDbManager singleInstance;
	
	/**
	 * Returns null until init has been called once.
	 */
	public static FileDropDbManager getInstance() { return singleInstance; }

	/**
	 * Creates the instance once. The outer check skips locking after the first call, and the inner
	 * check under the lock stops two racing callers from both constructing one. Later calls ignore
	 * their Context.
	 */
	public static void init(Context ctx) {
		if(singleInstance == null) {
			synchronized (TAG) {
				if(singleInstance == null) {
					singleInstance = new FileDropDbManager(ctx);
				}
			}
		}
	}
	
	private FileDropDbManager(Context ctx) {
		dbHelper = new FileDropDatabaseHelper(ctx);
	}
	
	public void insertTransferModel(FileDropTransferModel model) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.insert(Transfer.TABLE_NAME, null, transferModelToContentValues(model));
		} catch (SQLiteException e) {
			Log.e(TAG, "Sqlite insert Erorr");
		} finally {
			if(db != null) db.close();
		}
	}
	
	/**
	 * Sets every row whose hash column equals the given value to the complete state. The value is
	 * an int, so concatenating it gives a plain number literal in the SQL. If no row matches,
	 * nothing changes.
	 */
	public void updateStateByComplete(int modelHashCode) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String sql = "UPDATE "+Transfer.TABLE_NAME + " SET state = "+FileDropTransferModel.STATE_COMPLETE +" WHERE hash=" + modelHashCode;
			db.execSQL(sql);
		} catch (SQLiteException e) {
			Log.e(TAG, "Sqlite insert Erorr");
		} finally {
			if(db != null) db.close();
		}
	}
	
	/**
	 * The hash fills the ? placeholder of DELETE_ONE_MODEL_CLAUSE as a bind argument. Every row
	 * sharing that hash is removed.
	 */
	public void deleteOneTransferModel(int transferModelHashCode) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(Transfer.TABLE_NAME, Transfer.DELETE_ONE_MODEL_CLAUSE, new String[]{String.valueOf(transferModelHashCode)});
		} catch (SQLiteException e) {
			Log.e(TAG, "Sqlite insert Erorr");
		} finally {
			if(db != null) db.close();
		}
	}
	
	public void deleteAllTransferModel() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL(Transfer.DELETE_ALL_MODEL);
		} catch (SQLiteException e) {
			Log.e(TAG, "Sqlite insert Erorr");
		} finally {
			if(db != null) db.close();
		}
	}
	
	/**
	 * A SQLiteException yields an empty list rather than null. The cursor is closed before the
	 * database in finally.
	 */
	public List<FileDropTransferDummyModel> selectTransferModels() {
		List<FileDropTransferDummyModel> models = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(Transfer.SELECT_ALL_MODEL, null);
			models = cursorToDropTransferModels(cursor);
		} catch (SQLiteException e) {
			models = new ArrayList<FileDropTransferDummyModel>();
			Log.e(TAG, "Sqlite select Erorr");
		} finally {
			if(cursor != null) cursor.close();
			if(db != null) db.close();
		}
		return models;
	}

	private ContentValues transferModelToContentValues(FileDropTransferModel model) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(Transfer.COLUMN_TYPE, model.getType());
		contentValues.put(Transfer.COLUMN_NAME, model.getFileName());
		// The model's hashCode becomes the key that updateStateByComplete and
		// deleteOneTransferModel later match on. It has to give the same value for the same
		// transfer for those calls to find the row.
		contentValues.put(Transfer.COLUMN_HASH, model.hashCode());
		contentValues.put(Transfer.COLUMN_STATE, model.state);
		return contentValues;
	}

	private List<FileDropTransferDummyModel> cursorToDropTransferModels(Cursor cursor) {
		// The list is presized to the row count. moveToNext starts before the first row, so the
		// loop visits each row exactly once.
		List<FileDropTransferDummyModel> objects = new ArrayList<FileDropTransferDummyModel>(cursor.getCount());

		while(cursor.moveToNext()) {
			FileDropTransferDummyModel model = new FileDropTransferDummyModel();
			model.setType(cursor.getInt(cursor.getColumnIndex(Transfer.COLUMN_TYPE)));
			// Sizes are not stored in the table, so every loaded model gets total 100 and
			// completed 0. getCurrentProgressValue in FileDropUtil turns that into 0 percent.
			model.totalSize = 100;
			model.setCompletedSize(0);
			model.setFileName(cursor.getString(cursor.getColumnIndex(Transfer.COLUMN_NAME)));
			model.state = cursor.getInt(cursor.getColumnIndex(Transfer.COLUMN_STATE));
			model.setHashcode(cursor.getInt(cursor.getColumnIndex(Transfer.COLUMN_HASH)));
			objects.add(model);
		}
		return objects;
	}
	
}
