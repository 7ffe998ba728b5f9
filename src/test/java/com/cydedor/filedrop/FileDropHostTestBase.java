package com.cydedor.filedrop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SlidingDrawer;

import com.cydedor.filedrop.data.FileDropDataManager;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.db.FileDropDbManager;
import com.cydedor.filedrop.view.FileDropFinder;
import com.cydedor.filedrop.view.FileDropFinderItem;
import com.dropbox.client2.android.SignInActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * The host's part for the tests: a new process over folders of their own, the start of the README
 * (FileDropStart), and a user's taps, long presses and drags.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FileDropHostTestBase {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected File sdcard;
	protected File dropbox;
	protected ActivityController<FileDropMainActivity> controller;
	protected FileDropMainActivity activity;
	protected FileDropFinder localFinder;
	protected FileDropFinder remoteFinder;

	@Before
	public void newProcess() throws Exception {
		sdcard = temp.newFolder("sdcard");
		dropbox = temp.newFolder("dropbox");
		System.setProperty("filedrop.sdcard", sdcard.getPath());
		System.setProperty("filedrop.dropbox.dir", dropbox.getPath());
		System.clearProperty("filedrop.dropbox.quota");
		restartProcess();
	}

	/** A phone starts the app in a new process: no singleton survives, the files do. */
	protected void restartProcess() throws Exception {
		clear(FileDropTransferManager.class, "singleInstance", null);
		clear(FileDropDbManager.class, "singleInstance", null);
		clear(FileDropDataManager.class, "singleInstance", null);
		clear(FileDropAuthManager.class, "requestLogin", false);
		((FileDropApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static void clear(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected void launch() {
		controller = FileDropStart.launch();
		showCurrentActivity();
	}

	/** The screen turns: the activity is destroyed and created again. */
	protected void turnTheScreen() {
		controller.recreate();
		FileDropStart.settle();
		showCurrentActivity();
	}

	private void showCurrentActivity() {
		activity = controller.get();
		localFinder = (FileDropFinder) activity.findViewById(R.id.Finder_activity_file_drop_main_LocalFinder);
		remoteFinder = (FileDropFinder) activity.findViewById(R.id.Finder_activity_file_drop_main_RemoteFinder);
	}

	/** Taps the login button and lets the sign-in stand-in run and return. */
	protected void logIn() {
		tap(activity.findViewById(R.id.Button_view_file_drop_login_button_Login));
		Intent signIn = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		Robolectric.buildActivity(SignInActivity.class, signIn).setup();
		controller.pause().resume();
		FileDropStart.settle();
	}

	protected static File write(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	protected void layout() {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	/** The item the finder shows under that name ("..": the parent folder). */
	protected FileDropFinderItem item(FileDropFinder finder, String name) {
		layout();
		GridView grid = (GridView) finder.findViewById(R.id.GridView_view_file_drop_finder_Content);
		for (int i = 0; i < grid.getChildCount(); i++) {
			FileDropFinderItem item = (FileDropFinderItem) grid.getChildAt(i);
			String shown = item.getFileModel().isParentModel ? ".." : item.getFileModel().getName();
			if (shown.equals(name)) {
				return item;
			}
		}
		throw new AssertionError(name + " is not shown");
	}

	/** The names a finder shows, in order. */
	protected static List<String> shown(FileDropFinder finder) {
		List<String> names = new ArrayList<String>();
		for (FileDropFileModel each : finder.getFileModel().getChildren()) {
			names.add(each.isParentModel ? ".." : each.getName());
		}
		return names;
	}

	private static float[] center(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new float[] { location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f };
	}

	private void touch(int action, float[] point) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger taps the view. */
	protected void tap(View view) {
		float[] point = center(view);
		touch(MotionEvent.ACTION_DOWN, point);
		touch(MotionEvent.ACTION_UP, point);
		FileDropStart.settle();
	}

	/** A finger presses the item long, moves onto the target and lifts there. */
	protected void drag(FileDropFinderItem item, View target) {
		longPress(item);
		moveAndLift(center(target));
	}

	/** The same onto the open folder of a finder: a free spot low in its grid. */
	protected void dragIntoOpenFolder(FileDropFinderItem item, FileDropFinder finder) {
		longPress(item);
		View grid = finder.findViewById(R.id.GridView_view_file_drop_finder_Content);
		int[] location = new int[2];
		grid.getLocationOnScreen(location);
		moveAndLift(new float[] { location[0] + grid.getWidth() - 5, location[1] + grid.getHeight() * 0.8f });
	}

	/** The same onto the trash, which shows once the drag has begun. */
	protected void dragToTrash(FileDropFinderItem item) {
		longPress(item);
		layout();
		moveAndLift(center(activity.findViewById(R.id.View_activity_file_drop_main_Trash)));
	}

	private void longPress(FileDropFinderItem item) {
		touch(MotionEvent.ACTION_DOWN, center(item));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
	}

	private void moveAndLift(float[] point) {
		touch(MotionEvent.ACTION_MOVE, point);
		touch(MotionEvent.ACTION_UP, point);
		FileDropStart.settle();
	}

	/** Taps the item and picks that action from its badge menu. */
	protected void pickBadge(FileDropFinderItem item, FileDropBadgeActionProvider.FileDropBadgeAction action) {
		tap(item);
		ViewGroup badges = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.Layout_dialog_badge_Content);
		for (int i = 0; i < badges.getChildCount(); i++) {
			if (badges.getChildAt(i).getTag().equals(action.getActionId())) {
				badges.getChildAt(i).performClick();
				FileDropStart.settle();
				return;
			}
		}
		throw new AssertionError("no such badge");
	}

	/** Taps the drawer's handle and lets it slide open. */
	protected SlidingDrawer openTransferDrawer() {
		tap(activity.findViewById(R.id.ImageView_activity_file_drop_main_TransferHandle));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (SlidingDrawer) activity.findViewById(R.id.SlidingDrawer_activity_file_drop_main_TransferSlidingDrawer);
	}

	/** A finger presses a dialog's button. */
	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		FileDropStart.settle();
	}

	/** The host's part: the service whose start the app asked for runs. */
	protected void runTransferService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FileDropTransferService.class, intent).create().startCommand(0, 1);
		FileDropStart.settle();
	}
}
