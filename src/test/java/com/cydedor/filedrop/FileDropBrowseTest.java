/*
 * Checks folder browsing in both finders. Each test builds a tree on disk and launches the app,
 * logging in for Dropbox. It then taps into folders, opens the path button's level list and picks
 * a level, and taps the parent item back up. After each step it asserts the finder's path and the
 * names it shows.
 */
package com.cydedor.filedrop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.cydedor.filedrop.view.FileDropFinder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import univ.daejin.sukmin.tacademy.filedrop.R;

/** Jobs 3 (browse the SD card), 4 (browse Dropbox) and the path button's levels. */
public class FileDropBrowseTest extends FileDropHostTestBase {

	/**
	 * Clicking the path button is expected to open a dialog listing the path's levels, so the
	 * latest dialog is taken as that list.
	 */
	private static AlertDialog pathDialog(FileDropFinder finder) {
		finder.findViewById(R.id.Button_view_file_drop_finder_Path).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void browseSdCardIntoAFolderUpAndToALevelOfThePath() throws Exception {
		write(new File(sdcard, "Music/Jazz/take5.mp3"), 5);
		write(new File(sdcard, "Music/b.mp3"), 5);
		new File(sdcard, "Music/Rock").mkdirs();
		launch();

		tap(item(localFinder, "Music"));
		assertEquals(new File(sdcard, "Music").getPath(), localFinder.getFileModel().getPath());
		// The parent item ".." comes first, then the folders Jazz and Rock, then the file b.txt.
		assertEquals(List.of("..", "Jazz", "Rock", "b.mp3"), shown(localFinder));

		tap(item(localFinder, "Jazz"));
		AlertDialog levels = pathDialog(localFinder);
		// From Music/Jazz the levels are the card root, Music and Jazz, so there are three entries
		// with the full root path first.
		assertEquals(3, levels.getListView().getCount());
		assertEquals(sdcard.getPath(), levels.getListView().getItemAtPosition(0));
		shadowOf(levels).clickOnItem(1);
		// Picking a level starts a new listing, so settle waits for it before the path is read.
		FileDropStart.settle();
		assertEquals(new File(sdcard, "Music").getPath(), localFinder.getFileModel().getPath());

		tap(item(localFinder, ".."));
		assertEquals(sdcard.getPath(), localFinder.getFileModel().getPath());
		assertEquals(List.of("Music"), shown(localFinder));
	}

	@Test
	public void browseDropboxIntoAFolderUpAndToALevelOfThePath() throws Exception {
		write(new File(dropbox, "Docs/Old/x.txt"), 1);
		write(new File(dropbox, "Docs/a.txt"), 1);
		write(new File(dropbox, "z.txt"), 1);
		launch();
		logIn();
		assertEquals(List.of("Docs", "z.txt"), shown(remoteFinder));

		tap(item(remoteFinder, "Docs"));
		assertEquals("/Docs", remoteFinder.getFileModel().getPath());
		assertEquals(List.of("..", "Old", "a.txt"), shown(remoteFinder));

		tap(item(remoteFinder, "Old"));
		AlertDialog levels = pathDialog(remoteFinder);
		// Dropbox levels show "/" for the root and then each folder name, unlike the SD card,
		// whose first level is the full root path.
		assertEquals(List.of("/", "Docs", "Old"), List.of(levels.getListView().getItemAtPosition(0),
				levels.getListView().getItemAtPosition(1), levels.getListView().getItemAtPosition(2)));
		shadowOf(levels).clickOnItem(1);
		FileDropStart.settle();
		assertEquals("/Docs", remoteFinder.getFileModel().getPath());

		tap(item(remoteFinder, ".."));
		assertEquals("/", remoteFinder.getFileModel().getPath());
		// At the Dropbox root no ".." item is shown.
		assertEquals(List.of("Docs", "z.txt"), shown(remoteFinder));
	}
}
