/*
 * Static helpers for storage, screen geometry, size formatting and transfer progress. The local
 * storage helpers first check that external storage is mounted and return false, 0 or null when it
 * is not. The home folder path lives in the default SharedPreferences: setLocalHomePath writes it,
 * and getLocalHomeFile reads it back, falling back to the storage root. Dropbox free space comes
 * from the account cached by FileDropAuthManager. The progress helpers turn a completed size and a
 * total size into a whole percentage.
 */
package com.cydedor.filedrop.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.dropbox.client2.DropboxAPI;
import com.cydedor.filedrop.FileDropAuthManager;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;
import com.cydedor.filedrop.data.model.FileDropTransferModel;

import java.io.File;
import java.io.IOException;

public class FileDropUtil {

	private static final String PREFERENCES_HOME_PATH = "homePath";


	public static boolean availableLocalStore() {
		String sdStatus = Environment.getExternalStorageState();
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {

			return false;
		} else {

			return true;
		}
	}

	public static long availableLocalStoreSize() {
		if(availableLocalStore()) {
			File path = Environment.getExternalStorageDirectory();  
			StatFs stat = new StatFs(path.getPath());  
			long blockSize = stat.getBlockSize();  
			long availableBlocks = stat.getAvailableBlocks();  
			// Free bytes are available blocks times block size. For example, 1000 blocks of 4096
			// bytes give 4,096,000. Both values are longs before multiplying.
			long SDCardAvailableSize = availableBlocks*blockSize;
			return SDCardAvailableSize;
		} else {

			return 0;
		}
	}

	public static long availableDropboxStoreSize() {
		DropboxAPI.Account account = FileDropAuthManager.getAccount();
		if(account != null) {
			// Free space is the quota minus normal and shared usage, so 2000 minus 1200 minus 300
			// leaves 500. The result is 0 when no account is cached.
			long availableSize = account.quota - account.quotaNormal-account.quotaShared;
			return availableSize;
		} else {
			
			return 0;
		}

	}

	public static String getLocalRootPath() {
		if(availableLocalStore()) {
			return Environment.getExternalStorageDirectory().getPath();
		} else {

			return null;
		}
	}

	public static File getLocalRootFile() {
		if(availableLocalStore() == true) {
			return new File(getLocalRootPath());
		} else {

			return null;
		}
	}

	public static FileDropLocalFileModel getLocalHomeFile(Context ctx) {
		if(availableLocalStore()) {
			SharedPreferences  pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			// Uses the saved home path, or the storage root when none was saved. A missing folder
			// is created together with its parents before being wrapped in a model.
			String path = pref.getString(PREFERENCES_HOME_PATH, FileDropUtil.getLocalRootPath());
			File home = new File(path);
			if(home.exists() == false) {
				home.mkdirs();
			}
			FileDropLocalFileModel homeFileModel = new FileDropLocalFileModel(home);

			return homeFileModel;
		} else {

			return null;
		}
	}
	
	/**
	 * Result codes returned by setLocalHomePath.
	 */
	public static int SET_LOCAL_HOME_PATH_VALID = 0;
	public static int SET_LOCAL_HOME_PATH_EXIST = 1;
	public static int SET_LOCAL_HOME_PATH_INVALID = 2;
	
	/**
	 * A path naming an existing regular file returns EXIST, and a path whose canonical form cannot
	 * be resolved returns INVALID. Anything else is saved and returns VALID, including a folder
	 * that does not exist yet; getLocalHomeFile creates that folder later.
	 */
	public static int setLocalHomePath(Context ctx, String path) {
		File home = new File(path);
		if(home.exists() && !home.isDirectory()) {
			return SET_LOCAL_HOME_PATH_EXIST;
		} else {
			try {
				home.getCanonicalPath();
			} catch (IOException e) {
				return SET_LOCAL_HOME_PATH_INVALID;
			}

		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PREFERENCES_HOME_PATH, path);
		edit.commit();
		return SET_LOCAL_HOME_PATH_VALID;
	}

	public static int dpToPx(float dp, Context context)
	{
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // The scale is density over 160 dpi, so at 480 dpi 10 dp becomes 10 * 3 = 30 px. The cast
	    // drops any fraction.
	    int px = (int) (dp * (metrics.densityDpi / 160f));
	    return px;
	}
	
	public static float pxToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of dpToPx, without truncation. For example, 30 px at 480 dpi gives 10.0 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	public static String filePathToFileExetension(String path) {
		if(path == null || path.length() == 0)
			return "";
		String extension = "";
		// Returns the text after the last dot, lowercased: "photo.JPG" gives "jpg". A path with no
		// dot gives an empty string.
		int index = path.lastIndexOf(".");
		if(index != -1) {
			extension = path.substring(index+1);
		}
		return extension.toLowerCase();
	}
	
	public static int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public static int[] getLocationOnScreen(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return location;
	}

	/**
	 * Shared buffer that isPointInsideView reuses, so it does not allocate on each call.
	 */
	private static int[] location = new int[2];

	/**
	 * Compares screen coordinates with the view's on-screen rectangle using strict bounds, so a
	 * point exactly on an edge counts as outside. For example, a view 100 wide at x 50 accepts x
	 * only between 50 and 150, exclusive.
	 */
	public static boolean isPointInsideView(float x, float y, View view){
		view.getLocationOnScreen(location);
	    float viewX =  location[0];
	    float viewY =  location[1];

	    //point is inside view bounds
	    if(( x > viewX && x < (viewX + view.getWidth())) &&
	            ( y > viewY && y < (viewY + view.getHeight()))){ 
	        return true;
	    } else {
	        return false;
	    }

	}
	
		public static int getScreenWidth(Context context) {
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			return display.getWidth();
		}

		public static int getScreenHeight(Context context) {
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The height excludes the status bar, whose size getStatusBarHeight reads from the
			// platform.
			return display.getHeight() - getStatusBarHeight(context);
		}
		
		public static int getStatusBarHeight(Context context) {
			int result = 0;
			// Looks up the platform dimension status_bar_height by name. An id of 0 means it was
			// not found, and the height stays 0.
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = context.getResources().getDimensionPixelSize(resourceId);
			}
			return result;
		}

		/**
		 * A size moves up a unit only when it is strictly above that unit's threshold. So 1024
		 * prints "1024 byte", 1536 prints "1.50 KB", and negative values print "0 byte".
		 */
		public static String longSizeToHumanSize(long size) {
			if(size < 0)
				return "0 byte";
			else if(size > (1024 * 1024 * 1024))
				return String.format("%.2f GB", size / 1073741824.0f);
			else if(size > (1024 * 1024))
				return String.format("%.2f MB", size / 1048576.0f);
			else if(size > 1024)
				return String.format("%.2f KB", size / 1024.0f);
			else
				return String.valueOf(size) + " byte";
		}

		/**
		 * Text that is not a whole number, null included, becomes -1 and so prints as "0 byte".
		 */
		public static String longSizeToHumanSize(String size) {
			long sizeLong = -1;
			try {
				sizeLong = Long.valueOf(size);
			} catch (NumberFormatException e) {sizeLong = -1;}
			return longSizeToHumanSize(sizeLong);
		}
		
		public static AlertDialog.Builder getDialogBuilder(Context ctx) {
			AlertDialog.Builder builder;
			// API levels above 10 use the constructor that takes a theme, here Holo light. Older
			// versions use the plain constructor.
			if(getOsVersion() > 10) {

				builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
			} else {

				builder = new AlertDialog.Builder(ctx);
			}
			return builder;
		}

		/**
		 * Returns 0 for a negative current size or a non-positive total, and 100 once current
		 * reaches the total. Otherwise it scales and truncates: 37 of 200 gives 37 * 0.5 = 18.5,
		 * returned as 18.
		 */
		public static int getCurrentProgressValue(float currentSize, float totalSize) {
			int currentProgressValue = 0;
			if(currentSize < 0 || totalSize <= 0) {
				currentProgressValue = 0;
			} else if(currentSize >= totalSize) {
				currentProgressValue = 100;
			} else {
				float ratio = 100.0f / totalSize;
				currentProgressValue = (int) (currentSize * ratio);
			}
			return currentProgressValue;
		}

		/**
		 * Delegates using the model's completed size and total size.
		 */
		public static int getCurrentProgressValue(FileDropTransferModel model) {
			return FileDropUtil.getCurrentProgressValue(model.getCompletedSize(), model.totalSize);
		}

}
