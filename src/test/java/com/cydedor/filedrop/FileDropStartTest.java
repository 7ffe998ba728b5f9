/*
 * Robolectric tests of the main screen at start and of Dropbox sign-in. Each test seeds the sdcard
 * and dropbox folders kept by FileDropHostTestBase, launches the activity and then checks dialog
 * buttons, started intents, finder listings and view visibility. The second test destroys the
 * activity and restarts the process, so the sign-in it checks afterwards can only come from data
 * that outlives memory.
 */
package com.cydedor.filedrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import univ.daejin.sukmin.tacademy.filedrop.R;

/** Jobs 1 (start) and 2 (log in, stay logged in). */
public class FileDropStartTest extends FileDropHostTestBase {

	@Test
	public void startShowsNoticeSdCardRootLoginButtonAndBannerAtTheBottom() throws Exception {
		new File(sdcard, "Music").mkdir();
		write(new File(sdcard, "a.txt"), 3);
		launch();

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.notice), shadowOf(notice).getTitle());
		press(notice, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://search?q=com.cydedor.filedrop.lite", shadowOf(activity).getNextStartedActivity().getDataString());
		// Pressing a button dismisses an AlertDialog, so the notice is shown again before its
		// neutral button can be pressed.
		notice.show();
		press(notice, DialogInterface.BUTTON_NEUTRAL);
		Intent pro = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pro.getAction());
		assertEquals("market://search?q=com.cydedor.filedrop", pro.getDataString());

		assertEquals(sdcard.getPath(), localFinder.getFileModel().getPath());
		// Music sorts before a.txt whether the listing puts folders first or compares names case
		// by case, since 'M' comes before 'a'.
		assertEquals("Music", localFinder.getFileModel().getChildren().get(0).getName());
		assertEquals("a.txt", localFinder.getFileModel().getChildren().get(1).getName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Button_activity_file_drop_main_LoginButton).getVisibility());
		LinearLayout contents = (LinearLayout) activity.findViewById(R.id.LinearLayout_activity_file_drop_main_MainContents);
		// Being the last child of the main contents is what places the ad banner at the bottom of
		// the screen.
		assertTrue(contents.getChildAt(contents.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void loginShowsDropboxRootAndTheTokenLogsInAfterARestart() throws Exception {
		write(new File(dropbox, "photo.jpg"), 10);
		launch();

		logIn();

		assertEquals(View.GONE, activity.findViewById(R.id.Button_activity_file_drop_main_LoginButton).getVisibility());
		assertEquals("/", remoteFinder.getFileModel().getPath());
		assertEquals("photo.jpg", remoteFinder.getFileModel().getChildren().get(0).getName());

		// The full lifecycle down to destroy, plus restartProcess, drops all in-memory state, so
		// the logged-in state checked below must be restored from stored data.
		controller.pause().stop().destroy();
		restartProcess();
		launch();
		assertTrue(FileDropAuthManager.isLoggedIn());
		assertEquals(View.GONE, activity.findViewById(R.id.Button_activity_file_drop_main_LoginButton).getVisibility());
		assertEquals("photo.jpg", remoteFinder.getFileModel().getChildren().get(0).getName());
	}
}
