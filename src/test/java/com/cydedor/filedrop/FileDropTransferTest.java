package com.cydedor.filedrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedor.filedrop.data.model.FileDropTransferModel;
import com.cydedor.filedrop.db.FileDropDbManager;
import com.cydedor.filedrop.view.FileDropFinder;
import com.cydedor.filedrop.view.FileDropTransferListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import univ.daejin.sukmin.tacademy.filedrop.R;

/** Jobs 5 (upload), 6 (download), 14 (transfer list), 15 (completion notice), 16 (after a restart). */
public class FileDropTransferTest extends FileDropHostTestBase {

	private List<FileDropTransferModel> transfers() {
		return FileDropTransferManager.getInstance().getFileDropTransferModels();
	}

	/**
	 * Builds the row through the adapter with no view to recycle, so its text can be read for any
	 * position, not only for rows the ListView holds as children.
	 */
	private String rowText(int position) {
		layout();
		ListView list = (ListView) activity.findViewById(R.id.ListView_activity_file_drop_main_TransferList);
		FileDropTransferListItem row = (FileDropTransferListItem) list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.TextView_view_file_drop_transfer_list_item_TransferInfo)).getText().toString();
	}

	@Test
	public void uploadAFileIntoTheOpenFolderAndAFolderIntoAFolder() throws Exception {
		write(new File(sdcard, "song.mp3"), 3000);
		write(new File(sdcard, "Pics/a.jpg"), 10);
		write(new File(sdcard, "Pics/Sub/b.jpg"), 20);
		new File(dropbox, "Backup").mkdir();
		launch();
		logIn();
		// The finder from before the rotation is kept so the test can show it stops receiving
		// transfer updates.
		FileDropFinder finderBeforeTurning = remoteFinder;
		turnTheScreen();

		dragIntoOpenFolder(item(localFinder, "song.mp3"), remoteFinder);
		runTransferService();
		assertEquals(3000, new File(dropbox, "song.mp3").length());
		assertEquals("completed", rowText(0));
		// Two children are Backup and the uploaded song.mp3, so the open remote folder was
		// refreshed after the upload.
		assertEquals(2, remoteFinder.getFileModel().getChildren().size());
		// The screen destroyed by the turn is no longer told of transfers.
		assertEquals(1, finderBeforeTurning.getFileModel().getChildren().size());

		// Dropping onto a folder item uploads into that folder, and the whole tree is copied, down
		// to Sub/b.jpg.
		drag(item(localFinder, "Pics"), item(remoteFinder, "Backup"));
		runTransferService();
		assertEquals(10, new File(dropbox, "Backup/Pics/a.jpg").length());
		assertEquals(20, new File(dropbox, "Backup/Pics/Sub/b.jpg").length());
		assertEquals(FileDropTransferModel.STATE_COMPLETE, transfers().get(1).state);
	}

	@Test
	public void uploadRenamesATakenNameAndFailsWithoutDropboxSpace() throws Exception {
		write(new File(sdcard, "a.txt"), 4);
		write(new File(dropbox, "a.txt"), 1);
		write(new File(dropbox, "a (1).txt"), 1);
		write(new File(sdcard, "notes"), 2);
		write(new File(dropbox, "my.docs/notes"), 1);
		launch();
		logIn();

		dragIntoOpenFolder(item(localFinder, "a.txt"), remoteFinder);
		runTransferService();
		// Both a.txt and a (1).txt are taken, so the numbering goes on to the first free suffix
		// and the 4-byte file lands at a (2).txt.
		assertEquals(4, new File(dropbox, "a (2).txt").length());
		drag(item(localFinder, "notes"), item(remoteFinder, "my.docs"));
		runTransferService();
		// A name with no extension gets its suffix at the end, notes (1); the dot in the folder
		// name my.docs must not be read as an extension.
		assertEquals(2, new File(dropbox, "my.docs/notes (1)").length());

		// The quota of 9 bytes equals what is now stored: a.txt 1, a (1).txt 1, a (2).txt 4,
		// my.docs/notes 1 and my.docs/notes (1) 2. No room is left for the 4-byte a.txt.
		System.setProperty("filedrop.dropbox.quota", "9");
		dragIntoOpenFolder(item(localFinder, "a.txt"), remoteFinder);
		runTransferService();
		assertEquals(FileDropTransferModel.STATE_ERROR, transfers().get(2).state);
		assertEquals("error", rowText(2));
		// The failed upload leaves no partial file behind at the next free name.
		assertFalse(new File(dropbox, "a (3).txt").exists());
	}

	@Test
	public void downloadAFileIntoTheOpenFolderAndAFolderIntoAFolder() throws Exception {
		write(new File(dropbox, "report.pdf"), 2000);
		write(new File(dropbox, "Album/one.jpg"), 11);
		write(new File(dropbox, "Album/Inner/two.jpg"), 22);
		new File(sdcard, "Download").mkdir();
		launch();
		logIn();

		dragIntoOpenFolder(item(remoteFinder, "report.pdf"), localFinder);
		runTransferService();
		assertEquals(2000, new File(sdcard, "report.pdf").length());
		assertEquals("completed", rowText(0));
		// Two children are the existing Download folder and report.pdf.
		assertEquals(2, localFinder.getFileModel().getChildren().size());

		drag(item(remoteFinder, "Album"), item(localFinder, "Download"));
		runTransferService();
		assertEquals(11, new File(sdcard, "Download/Album/one.jpg").length());
		assertEquals(22, new File(sdcard, "Download/Album/Inner/two.jpg").length());
	}

	@Test
	public void downloadRenamesATakenNameAndFailsWithoutLocalSpace() throws Exception {
		write(new File(dropbox, "notes"), 5000);
		write(new File(sdcard, "notes"), 1);
		write(new File(sdcard, "my.docs/notes"), 1);
		launch();
		logIn();

		dragIntoOpenFolder(item(remoteFinder, "notes"), localFinder);
		runTransferService();
		// Local notes is taken, so the 5000 bytes go to notes (1).
		assertEquals(5000, new File(sdcard, "notes (1)").length());
		drag(item(remoteFinder, "notes"), item(localFinder, "my.docs"));
		runTransferService();
		assertEquals(5000, new File(sdcard, "my.docs/notes (1)").length());

		// Leaves one available block out of 100 on the sdcard, too little for the 5000-byte file,
		// so the third download must fail.
		ShadowStatFs.registerStats(sdcard, 100, 1, 1);
		dragIntoOpenFolder(item(remoteFinder, "notes"), localFinder);
		runTransferService();
		assertEquals("error", rowText(2));
		assertFalse(new File(sdcard, "notes (2)").exists());
	}

	@Test
	public void aDropBackOntoTheSourceFinderStartsNothing() throws Exception {
		write(new File(sdcard, "a.txt"), 4);
		new File(sdcard, "Folder").mkdir();
		launch();
		logIn();

		// Both drops stay inside the local finder, one onto a folder and one into its own open
		// folder; neither may start the service, queue a transfer or copy the file.
		drag(item(localFinder, "a.txt"), item(localFinder, "Folder"));
		dragIntoOpenFolder(item(localFinder, "a.txt"), localFinder);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(transfers().isEmpty());
		assertFalse(new File(sdcard, "Folder/a.txt").exists());
	}

	/**
	 * Unlike rowText, this uses a laid-out child, whose index matches the adapter position only
	 * while the list is not scrolled.
	 */
	private void tapRowButton(int position) {
		layout();
		ListView list = (ListView) activity.findViewById(R.id.ListView_activity_file_drop_main_TransferList);
		tap(list.getChildAt(position).findViewById(R.id.Button_view_file_drop_transfer_list_item_CancelAndConfirm));
	}

	@Test
	public void theDrawersRowButtonCancelsAnActiveTransferAndRemovesAFinishedOne() throws Exception {
		write(new File(sdcard, "done.txt"), 4);
		write(new File(sdcard, "active.txt"), 4);
		launch();
		logIn();
		dragIntoOpenFolder(item(localFinder, "done.txt"), remoteFinder);
		runTransferService();
		// The service is not run for active.txt, so its transfer is still active when its row
		// button is tapped.
		dragIntoOpenFolder(item(localFinder, "active.txt"), remoteFinder);

		assertTrue(openTransferDrawer().isOpened());
		// On an active row the button cancels: the model leaves the list at once, and running the
		// service afterwards writes nothing.
		tapRowButton(1);
		assertEquals(1, transfers().size());
		runTransferService();
		assertFalse(new File(dropbox, "active.txt").exists());

		// On a finished row the same button removes the entry from the list and from the database.
		tapRowButton(0);
		assertTrue(transfers().isEmpty());
		assertTrue(FileDropDbManager.getInstance().selectTransferModels().isEmpty());
	}

	@Test
	public void aTransferCompletingWhileTheAppIsNotInFrontPostsTheNotice() throws Exception {
		write(new File(sdcard, "a.txt"), 4);
		write(new File(sdcard, "b.txt"), 4);
		launch();
		logIn();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		dragIntoOpenFolder(item(localFinder, "a.txt"), remoteFinder);
		runTransferService();
		// 1119 is the id the completion notice is posted under; while the activity is in front, no
		// notice is posted.
		assertNull(shadowOf(notifications).getNotification(1119));

		dragIntoOpenFolder(item(localFinder, "b.txt"), remoteFinder);
		// Pausing and stopping the activity takes the app out of the front before the second
		// transfer finishes.
		controller.pause().stop();
		runTransferService();
		Notification notice = shadowOf(notifications).getNotification(1119);
		assertEquals("b.txt", shadowOf(notice).getContentText());
		assertEquals(FileDropMainActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void afterARestartEarlierTransfersAreListedAndUnfinishedOnesShowAsError() throws Exception {
		write(new File(sdcard, "small.txt"), 4);
		write(new File(sdcard, "big.bin"), 100);
		launch();
		logIn();
		dragIntoOpenFolder(item(localFinder, "small.txt"), remoteFinder);
		runTransferService();
		// The quota of 50 bytes holds the 4 stored bytes of small.txt and leaves 46, less than the
		// 100 bytes of big.bin, so the second upload ends in error.
		System.setProperty("filedrop.dropbox.quota", "50");
		dragIntoOpenFolder(item(localFinder, "big.bin"), remoteFinder);
		runTransferService();

		controller.pause().stop().destroy();
		restartProcess();
		launch();
		// Both transfers come back from the database in the order they were made, and the failed
		// one still shows as error.
		assertEquals(2, transfers().size());
		assertEquals("small.txt", transfers().get(0).getFileName());
		assertEquals("completed", rowText(0));
		assertEquals("big.bin", transfers().get(1).getFileName());
		assertEquals("error", rowText(1));
	}
}
