/*
 * Shows one file entry as a fixed-size cell, with a custom icon view on top and a two-line name
 * label below, plus badge menu items built from the model's badge actions. A single state field,
 * changed only through setState, decides which static Paint the inner icon view uses to draw the
 * model's bitmap. Touch, long-click and the drag callbacks move that state between normal,
 * pressed, dragging, drag-enter and progress. The event listener is told when a drag starts or a
 * drop lands. setFileModel must run before any drag or long-click callback, because those read the
 * model without a null check.
 */
package com.cydedor.filedrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydedor.filedrop.FileDropBadgeActionProvider;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.util.FileDropUtil;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * 파일 목록의 파일 하나를 표시하는 View
 *
 */
public class FileDropFinderItem extends BadgeView implements
		View.OnLongClickListener, BadgeView.OnBadgeItemClickListener {

	public static final String TAG = FileDropFinderItem.class.getSimpleName();

	public interface FileDropFinderItemEventListener {
		public void onStartDrag(FileDropFinderItem item);

		public void onDrop(FileDropFileModel modelOnDrop);
	}

	public final static int STATE_NORMAL = 0;
	public final static int STATE_DRAGING = 1;
	public final static int STATE_DRAG_ENTER = 2;
	public final static int STATE_PROGRESS = 3;
	public final static int STATE_PRESSED = 4;

	private static int ICON_VIEW_WIDTH_IN_PX = 0;
	private static int ICON_VIEW_HEIGHT_IN_PX = 0;
	private static int FILE_NAME_VIEW_WIDTH_IN_PX = 0;
	private static int FILE_NAME_VIEW_HEIGHT_IN_PX = 0;

	private static int FILE_NAME_VIEW_PY_IN_PX = 0;

	/**
	 * Null-object listener: setEventListener swaps null for this one, so onStartDrag and onDrop
	 * calls never need a null check and only log a warning.
	 */
	private static FileDropFinderItemEventListener nullEventListener = new FileDropFinderItemEventListener() {

		@Override
		public void onStartDrag(FileDropFinderItem item) {
			Log.w(TAG, "onStartDrag : eventlListener is null");
		}

		@Override
		public void onDrop(FileDropFileModel modelOnDrop) {
			Log.w(TAG, "onDrop : eventListener is null");
		}
	};

	//
	// 파일 아이콘 페인팅에 필요한 Paint
	//

	protected final static Paint highlightPaint;
	static {
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// LightingColorFilter multiplies each channel by the first color (0xFF leaves it
		// unchanged) and adds the second, clamping at 0xFF. A red channel of 0x80 becomes 0xA2
		// here, a slight lightening, while the 0x888888 add below gives 0x108, clamped to 0xFF,
		// which washes the icon out.
		ColorFilter filter = new LightingColorFilter(0xFFFFFF, 0x222222);
		highlightPaint.setColorFilter(filter);
	}

	protected final static Paint progressTodoPaint;
	static {
		progressTodoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorFilter filter = new LightingColorFilter(0xFFFFFF, 0x888888);
		progressTodoPaint.setColorFilter(filter);
	}

	protected final static Paint progressDonePaint;
	static {
		progressDonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressDonePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		progressDonePaint.setColor(Color.BLACK);
		progressDonePaint.setAlpha(100);
	}

	protected final static Paint dragingPaint;
	static {
		// Copies highlightPaint including its color filter, so a dragged icon is drawn lightened
		// and at alpha 100 of 255.
		dragingPaint = new Paint(highlightPaint);
		dragingPaint.setAlpha(100);
	}

	protected final static Paint dragEnterPaint;
	static {
		dragEnterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Multiplies each channel by 0xAA/0xFF, about two thirds, and adds nothing, darkening the
		// icon while it is a drop target.
		ColorFilter filter = new LightingColorFilter(0xAAAAAA, 0x000000);
		dragEnterPaint.setColorFilter(filter);
	}

	//
	// Member variables
	//

	private FileDropFinderIconView iconView;
	private TextView fileNameTextView;
	private FileDropFileModel fileModel;

	private int state;
	private int progress = 0;

	private FileDropFinderItemEventListener eventListener = nullEventListener;

	public FileDropFinderItem(Context context) {
		super(context);
		initTextView();
		initIconView();

		// The sizes are static and computed once from the first item's context, and later items
		// reuse them; zero means not yet computed. The label's top equals the icon height, so it
		// starts 60dp down.
		if (ICON_VIEW_WIDTH_IN_PX == 0) {
			ICON_VIEW_WIDTH_IN_PX = FileDropUtil.dpToPx(60, context);
			ICON_VIEW_HEIGHT_IN_PX = FileDropUtil.dpToPx(60, context);
			FILE_NAME_VIEW_WIDTH_IN_PX = FileDropUtil.dpToPx(60, context);
			FILE_NAME_VIEW_HEIGHT_IN_PX = FileDropUtil.dpToPx(30, context);

			FILE_NAME_VIEW_PY_IN_PX = ICON_VIEW_HEIGHT_IN_PX;
		}

		// A long click starts a drag, and badge item clicks are routed to onBadgeItemClick below.
		setOnLongClickListener(this);

		setOnBadgeClickListener(this);
		setBadgeBackground(R.drawable.filedrop_menu_bg);
	}

	//
	// making
	//

	private void initTextView() {
		fileNameTextView = new TextView(getContext());
		fileNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		fileNameTextView.setLines(2);
		fileNameTextView.setEllipsize(TextUtils.TruncateAt.END);
		fileNameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		fileNameTextView.setTextColor(Color.BLACK);

		addView(fileNameTextView);
	}

	private void initIconView() {
		iconView = new FileDropFinderIconView(getContext());
		addView(iconView);
	}

	//
	// data managing
	//

	public void setState(int state) {
		// Only a real change redraws, and only the icon view, since state affects nothing but the
		// icon paint.
		if (this.state != state) {
			this.state = state;
			iconView.invalidate();
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		iconView.invalidate();
	}

	public void setFileModel(FileDropFileModel fileModel, int state) {
		this.fileModel = fileModel;
		// A parent-directory model shows ".." instead of its name, and onLongClick refuses to drag
		// it.
		if (fileModel.isParentModel) {
			fileNameTextView.setText("..");
		} else {
			fileNameTextView.setText(fileModel.getName());
		}

		// 메뉴버튼 정보 업데이트
		removeAllBadgeItem();

		// Badge items are cleared and rebuilt on every call, so actions from a previously set
		// model never carry over; a null array leaves none.
		FileDropBadgeActionProvider.FileDropBadgeAction[] actions = fileModel
				.getBadgeActions();
		if (actions != null) {
			for (FileDropBadgeActionProvider.FileDropBadgeAction each : actions) {
				addBadgeItem(each.getActionId(), each.getResourceId());
			}
		}

		// setState redraws only on change, so the explicit invalidate makes sure the new model's
		// icon is drawn even when the state stays the same.
		setState(state);
		iconView.invalidate();
	}

	public FileDropFileModel getFileModel() {
		return fileModel;
	}

	//
	// UI Events
	//

	@Override
	protected void onMeasure(int measureWidthSpecs, int measureHeightSpecs) {
		// The parent's measure specs are ignored: the item is always 60dp wide and 60 + 30 = 90dp
		// tall.
		setMeasuredDimension(ICON_VIEW_WIDTH_IN_PX, ICON_VIEW_HEIGHT_IN_PX
				+ FILE_NAME_VIEW_HEIGHT_IN_PX);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		iconView.layout(0, 0, ICON_VIEW_WIDTH_IN_PX, ICON_VIEW_HEIGHT_IN_PX);

		// The label spans y from 60dp to 90dp, directly under the icon and as wide as it.
		fileNameTextView.layout(0, FILE_NAME_VIEW_PY_IN_PX,
				FILE_NAME_VIEW_WIDTH_IN_PX, ICON_VIEW_HEIGHT_IN_PX
						+ FILE_NAME_VIEW_HEIGHT_IN_PX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 전송 중에는 터치 이벤트를 소비만 한다
		boolean ret = true;

		// While in progress, every event is consumed with true and the superclass handler is not
		// called.
		if (state == STATE_PROGRESS) {
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setState(STATE_PRESSED);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// After a long click has set the dragging state, lifting the finger must not reset
				// it; onDragEnded or onDrop return the item to normal instead.
				if (STATE_DRAGING != state) {
					setState(STATE_NORMAL);
				}
				break;
			}

			ret = super.onTouchEvent(event);
		}

		return ret;
	}

	//
	// 드래그에 반응하는 이벤트
	//

	public void onDragEntered() {
		// Only directories show the drop-target look, and the dragged item keeps its dragging look
		// when the drag passes over itself.
		if (fileModel.isDirectory() && state != STATE_DRAGING) {
			setState(STATE_DRAG_ENTER);
		}
	}

	public void onDragExited() {
		if (fileModel.isDirectory() && state != STATE_DRAGING) {
			setState(STATE_NORMAL);
		}
	}

	public void onDragEnded() {
		// Resets every state except progress, so an item in transfer keeps its progress look after
		// a drag.
		if (state != STATE_PROGRESS) {
			setState(STATE_NORMAL);
		}
	}

	public void onDrop() {
		// The listener receives this item's model as the drop target before the look is reset.
		eventListener.onDrop(fileModel);
		setState(STATE_NORMAL);
	}

	public void setEventListener(FileDropFinderItemEventListener eventListener) {
		this.eventListener = eventListener == null ? nullEventListener
				: eventListener;
	}

	/**
	 * 파일 아이콘 그리는 view
	 *
	 */
	class FileDropFinderIconView extends View {

		public FileDropFinderIconView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);
			if (fileModel != null) {
				Bitmap bm = fileModel.getIcon(getContext());
				// The state picks the paint; normal and any unknown value draw the bitmap
				// unfiltered.
				switch (state) {
				case STATE_DRAGING:
					canvas.drawBitmap(bm, 0, 0, dragingPaint);
					break;
				case STATE_DRAG_ENTER:
					canvas.drawBitmap(bm, 0, 0, dragEnterPaint);
					break;
				case STATE_PROGRESS:
					canvas.drawBitmap(bm, 0, 0, progressTodoPaint);
					break;
				case STATE_PRESSED:
					canvas.drawBitmap(bm, 0, 0, highlightPaint);
					break;
				case STATE_NORMAL:
				default:
					canvas.drawBitmap(bm, 0, 0, null);
					break;
				}
			}
		}
	}

	//
	// Listening
	//
	@Override
	public boolean onLongClick(View v) {
		// The ".." entry never starts a drag but still returns true, so the long press is consumed
		// either way.
		if (!fileModel.isParentModel) {
			setState(STATE_DRAGING);
			eventListener.onStartDrag(this);
		}
		return true;
	}

	@Override
	public void onBadgeItemClick(View parent, View child,
			final int actionId) {
		// Closes the badge before running the action looked up from the clicked item's id.
		dismissBadge();

		FileDropBadgeActionProvider.FileDropBadgeAction action = FileDropBadgeActionProvider
				.getAction(actionId);
		action.onAction(this);
	}
}
