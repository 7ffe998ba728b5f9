/*
 * Holds the column names and fixed SQL strings for the transfer table that FileDropDbManager uses.
 * Both classes have private constructors and serve only as constant holders.
 */
package com.cydedor.filedrop.db;

public class FileDropSQLiteQuery {
	
	private FileDropSQLiteQuery() { }
	
	public class Transfer {
		private Transfer() {}
		
		public static final String TABLE_NAME = "transfer";

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_HASH = "hash";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_STATE = "state";
		
		/**
		 * _id is the SQLite row key. hash is not declared unique, so rows with equal hashes can
		 * coexist, and hash-based updates and deletes touch all of them.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME + " (" + 
												COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
												COLUMN_HASH + " INTEGER NOT NULL, "+
												COLUMN_TYPE + " INTEGER NOT NULL, "+
												COLUMN_NAME + " TEXT NOT NULL, "+
												COLUMN_STATE + " INTEGER NOT NULL "+
												")";
		
		public static final String DROP_TABLE = "DROP TABLE "+ TABLE_NAME;
		
		/**
		 * Where clause with a single placeholder, filled with the hash as a bind argument.
		 */
		public static final String DELETE_ONE_MODEL_CLAUSE = COLUMN_HASH + "=?";
		
		public static final String DELETE_ALL_MODEL = "DELETE FROM "+TABLE_NAME;
		
		public static final String SELECT_ALL_MODEL = "SELECT * FROM "+TABLE_NAME;
	
	}
	
}
