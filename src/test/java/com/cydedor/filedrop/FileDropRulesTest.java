/*
 * Checks the file model's three sort orders and its handling of a folder that can't be listed,
 * directly on FileDropLocalFileModel without launching the activity. Also checks how FileDropUtil
 * formats sizes and progress. Each model test mounts the card first, then builds a folder with set
 * modification times under it.
 */
package com.cydedor.filedrop;

import static org.junit.Assert.assertEquals;

import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;
import com.cydedor.filedrop.util.FileDropUtil;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the jobs rest on: the three sort orders, a folder that can't be listed and the size and
 * progress texts.
 */
public class FileDropRulesTest extends FileDropHostTestBase {

	/**
	 * Sorts the model in place, so calls on one model each start from the order the previous call
	 * left.
	 */
	private static List<String> order(FileDropFileModel folder, int sortBy) {
		folder.sortBy(sortBy);
		List<String> names = new ArrayList<String>();
		for (FileDropFileModel each : folder.getChildren()) {
			names.add(each.isParentModel ? ".." : each.getName());
		}
		return names;
	}

	@Test
	public void everySortOrderPutsTheParentFirstAndFoldersBeforeFiles() throws Exception {
		FileDropStart.mountSdCard();
		File folder = new File(sdcard, "Folder");
		new File(folder, "beta").mkdirs();
		new File(folder, "beta").setLastModified(1000000);
		new File(folder, "Alpha").mkdirs();
		new File(folder, "Alpha").setLastModified(3000000);
		write(new File(folder, "c.zip"), 1).setLastModified(2000000);
		write(new File(folder, "D.avi"), 1).setLastModified(4000000);
		write(new File(folder, "b.txt"), 1).setLastModified(5000000);
		FileDropLocalFileModel model = new FileDropLocalFileModel(folder);

		// The name sort ignores case: Alpha comes before beta, and b.txt before c.zip before
		// D.avi.
		assertEquals(List.of("..", "Alpha", "beta", "b.txt", "c.zip", "D.avi"), order(model, FileDropFileModel.SORT_BY_FILE_NAME));
		// The date sort puts older first: beta (1000000) before Alpha (3000000), then c.zip
		// (2000000), D.avi (4000000) and b.txt (5000000).
		assertEquals(List.of("..", "beta", "Alpha", "c.zip", "D.avi", "b.txt"), order(model, FileDropFileModel.SORT_BY_CREATE));
		// The kind sort groups files by extension, so avi, txt and zip; the folders stay beta then
		// Alpha, as after the date sort.
		assertEquals(List.of("..", "beta", "Alpha", "D.avi", "b.txt", "c.zip"), order(model, FileDropFileModel.SORT_BY_KIND));
	}

	@Test
	public void manyItemsSharingAFewTimesSortByDateOlderFirst() throws Exception {
		FileDropStart.mountSdCard();
		File folder = new File(sdcard, "Import");
		List<String> expected = new ArrayList<String>(List.of(".."));
		// The folder times fall as i rises, so album2 is the oldest and is expected first.
		for (int i = 2; i >= 0; i--) expected.add("album" + i);
		for (int i = 0; i < 3; i++) {
			new File(folder, "album" + i).mkdirs();
			new File(folder, "album" + i).setLastModified(1000000 + (2 - i) * 1000);
			// Files get times by j mod 3, so each time group holds every third photo, and the
			// expected ascending order inside a group requires ties to keep the prior name order.
			for (int j = i; j < 120; j += 3) expected.add(String.format("photo%03d.jpg", j));
		}
		for (int j = 0; j < 120; j++) {
			write(new File(folder, String.format("photo%03d.jpg", j)), 1).setLastModified(1000000 + j % 3 * 1000);
		}
		FileDropLocalFileModel model = new FileDropLocalFileModel(folder);
		// The name sort fixes the order the date sort starts from, whatever the file system lists.
		order(model, FileDropFileModel.SORT_BY_FILE_NAME);

		assertEquals(expected, order(model, FileDropFileModel.SORT_BY_CREATE));
	}

	@Test
	public void aFolderThatCannotBeListedShowsOnlyTheParentAndSizesZero() throws Exception {
		FileDropStart.mountSdCard();
		File folder = new File(sdcard, "Locked");
		write(new File(folder, "a.txt"), 1);
		// The file system refuses the listing, as for a folder the app may not read.
		FileDropLocalFileModel model = new FileDropLocalFileModel(new File(folder.getPath()) {
			@Override
			public File[] listFiles() {
				// A null listing must yield only the parent item and a size of 0.
				return null;
			}
		});

		assertEquals(List.of(".."), order(model, FileDropFileModel.SORT_BY_FILE_NAME));
		assertEquals(0, model.size());
	}

	@Test
	public void sizesPrintWithStrictThresholds() {
		// Negative numbers and a string that is not a number both print as 0 byte; the thresholds
		// are strict, so exactly 1024 stays in bytes and exactly 1 MB stays in KB.
		assertEquals("0 byte", FileDropUtil.longSizeToHumanSize(-1));
		assertEquals("1024 byte", FileDropUtil.longSizeToHumanSize(1024));
		assertEquals("1.50 KB", FileDropUtil.longSizeToHumanSize(1536));
		assertEquals("1024.00 KB", FileDropUtil.longSizeToHumanSize(1024 * 1024));
		assertEquals("1.50 MB", FileDropUtil.longSizeToHumanSize(1536 * 1024));
		assertEquals("2.00 GB", FileDropUtil.longSizeToHumanSize(2L * 1024 * 1024 * 1024));
		assertEquals("0 byte", FileDropUtil.longSizeToHumanSize("twelve"));
	}

	@Test
	public void progressStaysBetweenZeroAndAHundred() {
		assertEquals(0, FileDropUtil.getCurrentProgressValue(-5, 200));
		assertEquals(0, FileDropUtil.getCurrentProgressValue(5, 0));
		// 25 of 200 is 12.5 percent, truncated to 12; a negative value or a zero total gives 0,
		// and overshoot is capped at 100.
		assertEquals(12, FileDropUtil.getCurrentProgressValue(25, 200));
		assertEquals(100, FileDropUtil.getCurrentProgressValue(300, 200));
	}
}
