package com.cydedor.filedrop;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.view.FileDropFinder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * The start (README): runs FileDrop in Robolectric, its host here. It does the host's part only:
 * it mounts the SD card at the folder that filedrop.sdcard names, with free space, lets Robolectric
 * create FileDropApplication, brings FileDropMainActivity through create, start and resume, waits
 * for the listings and prints what the screen shows. The Dropbox stand-in reads
 * filedrop.dropbox.dir and filedrop.dropbox.quota itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDropStart {

	/** Free blocks of 4096 bytes on the mounted card (2 GB). */
	public static final int FREE_BLOCKS = 1 << 19;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(FileDropStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		FileDropMainActivity activity = launch().get();

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Notice dialog: " + shadowOf(notice).getTitle());
		System.out.println("  " + shadowOf(notice).getMessage());
		printFinder("Dropbox finder", (FileDropFinder) activity.findViewById(R.id.Finder_activity_file_drop_main_RemoteFinder));
		printFinder("SD card finder", (FileDropFinder) activity.findViewById(R.id.Finder_activity_file_drop_main_LocalFinder));
		boolean loginShown = activity.findViewById(R.id.Button_activity_file_drop_main_LoginButton).getVisibility() == View.VISIBLE;
		System.out.println("Login button: " + (loginShown ? "shown" : "hidden"));
	}

	private static void printFinder(String label, FileDropFinder finder) {
		Button pathButton = (Button) finder.findViewById(R.id.Button_view_file_drop_finder_Path);
		System.out.println(label + ": " + pathButton.getText());
		ListAdapter adapter = ((GridView) finder.findViewById(R.id.GridView_view_file_drop_finder_Content)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			FileDropFileModel item = (FileDropFileModel) adapter.getItem(i);
			System.out.println("  " + (item.isParentModel ? ".." : item.getName()) + (item.isDirectory() ? "/" : ""));
		}
	}

	/** The host's part: the SD card is mounted at filedrop.sdcard and has free space. */
	public static File mountSdCard() {
		File sdcard = new File(System.getProperty("filedrop.sdcard", "target/sdcard")).getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowStatFs.registerStats(sdcard, FREE_BLOCKS * 2, FREE_BLOCKS, FREE_BLOCKS);
		return sdcard;
	}

	/** Starts the app as a launcher does and waits until the first listings have arrived. */
	public static ActivityController<FileDropMainActivity> launch() {
		mountSdCard();
		ActivityController<FileDropMainActivity> controller = Robolectric.buildActivity(FileDropMainActivity.class)
				.create().start().resume().visible();
		settle();
		return controller;
	}

	/** Runs the main looper until no AsyncTask is running and no message is due. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 30000;
		int quietRounds = 0;
		while (quietRounds < 3 && System.currentTimeMillis() < deadline) {
			mainLooper.idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !mainLooper.isIdle();
			quietRounds = busy ? 0 : quietRounds + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
