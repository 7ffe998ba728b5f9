/*
 * Caches two integer settings, the ad position and the file sort order, in static fields backed by
 * the default SharedPreferences. init must run before either setter, because the setters use the
 * preferences object it assigns. Before init the getters return 0. Each setter commits the value
 * and then updates the cache, so the getters read memory rather than storage.
 */
package com.cydedor.filedrop.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FileDropPreferenceManager {
	
	public static final String TAG = FileDropPreferenceManager.class.getSimpleName();
	
	private static SharedPreferences sharedPreference;
	
	private static final String PREF_KEY_ADMOB_POSITION = "admobPosition";
	private static final String PREF_KEY_FILE_SORT_TYPE = "fileSortType";
	
	/**
	 * Values meant for the ad-position key. setAdmobPosition stores whatever int it is given
	 * without checking it against them.
	 */
	public static final int PREF_VALUE_ADMOB_POSITION_TOP = 0;
	public static final int PREF_VALUE_ADMOB_POSITION_BOTTOM = 1;
	
	public static final int PREF_VALUE_FILE_SORT_TYPE_FILE_NAME = 0;
	public static final int PREF_VALUE_FILE_SORT_TYPE_CREATE = 1;
	public static final int PREF_VALUE_FILE_SORT_TYPE_KIND = 2;
	
	
	private static int admobPosition;
	private static int fileSortType;
	
	public static void init(Context context) {
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		// These defaults apply when a key has never been written: bottom for the ad position and
		// file name for the sort type.
		admobPosition = sharedPreference.getInt(PREF_KEY_ADMOB_POSITION, PREF_VALUE_ADMOB_POSITION_BOTTOM);
		fileSortType = sharedPreference.getInt(PREF_KEY_FILE_SORT_TYPE, PREF_VALUE_FILE_SORT_TYPE_FILE_NAME);
	}
	
	public static int getAdmobPosition() { return admobPosition; }
	
	public static void setAdmobPosition(int position) { 
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(PREF_KEY_ADMOB_POSITION, position);
		editor.commit();
		admobPosition = position;
	}
	
	public static int getSortType() { return fileSortType; }
	
	public static void setSortType(int sortType) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(PREF_KEY_FILE_SORT_TYPE, sortType);
		editor.commit();
		fileSortType = sortType;
	}
	
	
}
