/*
 * Initializes the Dropbox session, database, transfer list and preferences once per process; the
 * database comes before the transfer manager, whose constructor reads saved transfers.
 */
package com.cydedor.filedrop;

import android.app.Application;

import com.cydedor.filedrop.db.FileDropDbManager;
import com.cydedor.filedrop.preference.FileDropPreferenceManager;

public class FileDropApplication extends Application {
	public static final String TAG = FileDropApplication.class.getSimpleName();

	public boolean isTop = false;

	@Override
	public void onCreate() {
		super.onCreate();

		FileDropAuthManager.init(this);
		FileDropDbManager.init(this);
		FileDropTransferManager.init();
		FileDropPreferenceManager.init(this);
	}

}
