/*
 * Tests the options menu and the back key against a launched app. It covers the account details
 * and logging out, the sort choice, the banner position with its ad-free market link, and back
 * closing the drawer before a double press leaves. Several tests end the activity, clear the
 * singletons with restartProcess and launch again. That shows a choice was stored, not only held
 * in memory.
 */
package com.cydedor.filedrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.preference.FileDropPreferenceManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import univ.daejin.sukmin.tacademy.filedrop.R;

/** Jobs 11 (account and log out), 12 (sort), 13 (ad position) and 17 (back key). */
public class FileDropMenuTest extends FileDropHostTestBase {

	private AlertDialog pickMenu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		FileDropStart.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Builds a fresh menu and runs the activity's create and prepare callbacks on it, so the
	 * item's visibility follows the current login state.
	 */
	private boolean accountShown() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.Menu_Account).isVisible();
	}

	private boolean loginButtonShown() {
		return activity.findViewById(R.id.Button_activity_file_drop_main_LoginButton).getVisibility() == View.VISIBLE;
	}

	@Test
	public void accountShowsOnlyWhileLoggedInAndLogoutShowsTheLoginButtonForGood() throws Exception {
		write(new File(dropbox, "a.bin"), 1000);
		System.setProperty("filedrop.dropbox.quota", "3000");
		launch();
		assertFalse(accountShown());
		logIn();
		assertTrue(accountShown());

		AlertDialog account = pickMenu(R.id.Menu_Account);
		// A quota of 3000 bytes is 2.93 KB (3000/1024), and one 1000-byte file leaves 2000 bytes
		// free, which is 1.95 KB.
		assertEquals("Name: " + System.getProperty("user.name") + "\nQuota: 2.93 KB\nFree space: 1.95 KB",
				shadowOf(account).getMessage().toString());
		// Here the dialog's negative button logs out, which brings the login button back and hides
		// the account item.
		press(account, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(loginButtonShown());
		assertFalse(accountShown());

		// A full teardown and a new process show that the logged-out state is kept, not restored.
		controller.pause().stop().destroy();
		restartProcess();
		launch();
		assertTrue(loginButtonShown());
	}

	/**
	 * The times in hours give a date order of Old (1) before New (3) among folders and b.txt (2)
	 * before a.txt (4) among files, the reverse of name order within each group.
	 */
	private static void fill(File folder) throws Exception {
		long hour = 3600 * 1000;
		new File(folder, "Old").mkdir();
		new File(folder, "Old").setLastModified(hour);
		new File(folder, "New").mkdir();
		new File(folder, "New").setLastModified(3 * hour);
		write(new File(folder, "b.txt"), 1).setLastModified(2 * hour);
		write(new File(folder, "a.txt"), 1).setLastModified(4 * hour);
	}

	@Test
	public void sortByDateReordersBothFindersAndIsKeptAcrossARestart() throws Exception {
		fill(sdcard);
		fill(dropbox);
		launch();
		logIn();
		assertEquals(List.of("New", "Old", "a.txt", "b.txt"), shown(localFinder));

		// The sort dialog's item position is taken to equal the sort constant.
		shadowOf(pickMenu(R.id.Menu_FileSort)).clickOnItem(FileDropFileModel.SORT_BY_CREATE);
		FileDropStart.settle();
		assertEquals(List.of("Old", "New", "b.txt", "a.txt"), shown(localFinder));
		assertEquals(List.of("Old", "New", "b.txt", "a.txt"), shown(remoteFinder));

		controller.pause().stop().destroy();
		restartProcess();
		launch();
		assertEquals(FileDropFileModel.SORT_BY_CREATE, FileDropPreferenceManager.getSortType());
		assertEquals(List.of("Old", "New", "b.txt", "a.txt"), shown(localFinder));
		assertEquals(List.of("Old", "New", "b.txt", "a.txt"), shown(remoteFinder));
	}

	private int bannerIndex() {
		LinearLayout contents = (LinearLayout) activity.findViewById(R.id.LinearLayout_activity_file_drop_main_MainContents);
		for (int i = 0; i < contents.getChildCount(); i++) {
			if (contents.getChildAt(i) instanceof AdView) {
				// Gives 0 for a banner first in the layout and 1 for one last, and -1 for a middle
				// position or no banner.
				return i == 0 ? 0 : i == contents.getChildCount() - 1 ? 1 : -1;
			}
		}
		return -1;
	}

	@Test
	public void adPositionMovesTheBannerIsKeptAndAdFreeSendsTheMarketIntent() throws Exception {
		launch();
		// The banner starts at the bottom.
		assertEquals(1, bannerIndex());
		shadowOf(pickMenu(R.id.Menu_Ad)).clickOnItem(0);
		assertEquals(0, bannerIndex());

		controller.pause().stop().destroy();
		restartProcess();
		launch();
		assertEquals(0, bannerIndex());
		shadowOf(pickMenu(R.id.Menu_Ad)).clickOnItem(1);
		assertEquals(1, bannerIndex());

		shadowOf(pickMenu(R.id.Menu_Ad)).clickOnItem(2);
		// The third choice shows a toast and opens a market search, and the banner stays where it
		// was.
		assertEquals(activity.getString(R.string.menu_ad_dialog_free_message), ShadowToast.getTextOfLatestToast());
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=com.cydedor.filedrop", market.getDataString());
		assertEquals(1, bannerIndex());
	}

	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling a second lets the drawer finish closing and lets posted work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void backClosesTheDrawerThenWarnsAndLeavesOnlyOnASecondPressWithinThreeSeconds() throws Exception {
		launch();
		SlidingDrawer drawer = openTransferDrawer();
		assertTrue(drawer.isOpened());

		pressBack();
		assertFalse(drawer.isOpened());
		assertFalse(activity.isFinishing());

		pressBack();
		assertEquals(activity.getString(R.string.finish_message), ShadowToast.getTextOfLatestToast());
		// Waiting three seconds lets the first warning expire, so the next press only warns again,
		// and the press after it, within the window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		pressBack();
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}
}
