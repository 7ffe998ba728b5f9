/*
 * Drives the delete, open, details and share actions through the screen. Each test writes files
 * into the temporary SD card and Dropbox folders, then launches the app. It reaches an action by
 * dragging an item to the trash, or by tapping the item and choosing a badge. The result is
 * checked against the disk, the started intent, the latest dialog or the latest toast.
 */
package com.cydedor.filedrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import univ.daejin.sukmin.tacademy.filedrop.R;

/** Jobs 7 (delete), 8 (open a local file), 9 (file details) and 10 (share a Dropbox file). */
public class FileDropFileActionTest extends FileDropHostTestBase {

	/**
	 * Deletion waits for confirmation; pressing the positive button of the latest dialog carries
	 * it out and then settles.
	 */
	private void confirmDelete() {
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void deleteALocalFileALocalFolderAndADropboxFileFromTheTrash() throws Exception {
		write(new File(sdcard, "a.txt"), 1);
		write(new File(sdcard, "Folder/Inner/b.txt"), 1);
		write(new File(dropbox, "c.txt"), 1);
		launch();
		logIn();

		dragToTrash(item(localFinder, "a.txt"));
		confirmDelete();
		assertFalse(new File(sdcard, "a.txt").exists());
		// After a.txt is gone only Folder remains, and the root shows no ".." item, so the count
		// is one.
		assertEquals(1, localFinder.getFileModel().getChildren().size());

		dragToTrash(item(localFinder, "Folder"));
		confirmDelete();
		// A folder with nested content is removed as a whole, Inner and b.txt included.
		assertFalse(new File(sdcard, "Folder").exists());
		assertTrue(localFinder.getFileModel().getChildren().isEmpty());

		dragToTrash(item(remoteFinder, "c.txt"));
		confirmDelete();
		assertFalse(new File(dropbox, "c.txt").exists());
		assertTrue(remoteFinder.getFileModel().getChildren().isEmpty());
	}

	@Test
	public void aFailedDeleteShowsItsToast() throws Exception {
		write(new File(dropbox, "gone.txt"), 1);
		launch();
		logIn();
		// The file is removed behind the app after it was listed, so the finder still shows it and
		// the delete fails.
		new File(dropbox, "gone.txt").delete();

		dragToTrash(item(remoteFinder, "gone.txt"));
		confirmDelete();
		assertEquals(activity.getString(R.string.error_message_delete_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theViewBadgeOpensALocalFileByItsTypeOrToastsForAnUnknownOne() throws Exception {
		File song = write(new File(sdcard, "song.mp3"), 1);
		write(new File(sdcard, "data.qqq"), 1);
		launch();

		pickBadge(item(localFinder, "song.mp3"), FileDropBadgeActionProvider.BADGE_ACTION_VIEW);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The type comes from the .mp3 extension; data.qqq has no known type, so its view badge
		// only shows a toast.
		assertEquals("audio/mpeg", view.getType());
		assertEquals(Uri.fromFile(song), view.getData());

		pickBadge(item(localFinder, "data.qqq"), FileDropBadgeActionProvider.BADGE_ACTION_VIEW);
		assertEquals(activity.getString(R.string.unabled_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theInfoBadgeShowsLocationNameSizeAndPath() throws Exception {
		File local = write(new File(sdcard, "a.txt"), 1536);
		write(new File(dropbox, "b.txt"), 20);
		launch();
		logIn();

		pickBadge(item(localFinder, "a.txt"), FileDropBadgeActionProvider.BADGE_ACTION_DETAIL);
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// 1536 bytes print as 1.50 KB; the modified time is not checked because it depends on when
		// the file was written.
		assertTrue(details, details.startsWith("Location: SD card\nName: a.txt\nSize: 1.50 KB\nModified: "));
		assertTrue(details, details.endsWith("\nPath: " + local.getPath()));

		pickBadge(item(remoteFinder, "b.txt"), FileDropBadgeActionProvider.BADGE_ACTION_DETAIL);
		details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Sizes up to 1024 bytes print in bytes, so 20 gives "20 byte", and the Dropbox path is
		// taken from the Dropbox folder root.
		assertTrue(details, details.startsWith("Location: Dropbox\nName: b.txt\nSize: 20 byte\nModified: "));
		assertTrue(details, details.endsWith("\nPath: /b.txt"));
	}

	@Test
	public void theShareBadgeSendsTheLinkToThePickedApp() throws Exception {
		File stored = write(new File(dropbox, "b.txt"), 20);
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		mail.nonLocalizedLabel = "Mail";
		// Registers one app that answers a plain-text send intent, so the share badge has an app
		// to offer in its chooser dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		launch();
		logIn();

		pickBadge(item(remoteFinder, "b.txt"), FileDropBadgeActionProvider.BADGE_ACTION_SHARE_LINK);
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(apps).clickOnItem(0);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.mail.Compose", send.getComponent().getClassName());
		// The shared text is the link, here the stored file's URI, followed by a line giving the
		// expiry date.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(stored.toURI() + "\n(expiry date : "));
	}

	@Test
	public void sharingToastsWithoutAnAppAndWhenTheLinkFails() throws Exception {
		write(new File(dropbox, "b.txt"), 20);
		launch();
		logIn();

		pickBadge(item(remoteFinder, "b.txt"), FileDropBadgeActionProvider.BADGE_ACTION_SHARE_LINK);
		// No app is registered for a text send here, so the share badge shows a toast instead of a
		// chooser.
		assertEquals(activity.getString(R.string.no_app_to_share_link), ShadowToast.getTextOfLatestToast());

		new File(dropbox, "b.txt").delete();
		// With the file gone no link can be made, and the error toast shows.
		pickBadge(item(remoteFinder, "b.txt"), FileDropBadgeActionProvider.BADGE_ACTION_SHARE_LINK);
		assertEquals(activity.getString(R.string.error_message_share_link), ShadowToast.getTextOfLatestToast());
	}
}
