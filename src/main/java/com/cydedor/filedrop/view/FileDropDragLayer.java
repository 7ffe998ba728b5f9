/*
 * Draws a bitmap icon that follows the touch point while a file item is dragged, and animates it
 * toward a drop point when the drag ends. startDrag loads the icon and sizes the destination
 * rectangle, and updateTouchPoint moves that rectangle as touches arrive. endDragWithAnimation
 * posts a runnable that shrinks and slides the rectangle each frame until it is within 10px of the
 * target, then calls endDrag to clear it. onDraw paints only while a drag is active and an image
 * is loaded.
 */
package com.cydedor.filedrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FileDropDragLayer extends View {
	/**
	 * Delay in milliseconds between animation frames, roughly 60 frames per second.
	 */
	private static final int FRAME_OF_ANIMATION = 16;
	
	private Bitmap draggingImage;

	/**
	 * Stores half the icon width but the full height, because the icon is centered horizontally
	 * and drawn wholly above the touch point.
	 */
	private float draggingImageWidth;
	private float draggingImageHeight;

	private boolean isDragging;

	private float destX = 0;
	private float destY = 0;

	private Runnable animationRunnable = new Runnable() {

		@Override
		public void run() {
			float width = destRect.right - destRect.left;
			float height = destRect.bottom - destRect.top;
			float centerX = destRect.left + width / 2;
			float centerY = destRect.top + height / 2;

			// Each frame the rectangle shrinks to 94% and its center moves 30% of the remaining
			// distance. For example, 100px away becomes 70px, then 49px, and so on until both axes
			// are within 10px.
			width *= 0.94;
			height *= 0.94;

			centerX += (destX - centerX) * 0.3;
			centerY += (destY - centerY) * 0.3;

			destRect.left = centerX - width / 2;
			destRect.right = centerX + width / 2;
			destRect.top = centerY - height / 2;
			destRect.bottom = centerY + height / 2;

			invalidate();

			if (Math.abs(destX - centerX) > 10
					|| Math.abs(destY - centerY) > 10) {
				postDelayed(animationRunnable, FRAME_OF_ANIMATION);
			} else {
				endDrag();
			}
		}
	};

	private Rect srcRect;
	private RectF destRect;

	public FileDropDragLayer(Context context) {
		super(context);

		srcRect = new Rect();
		destRect = new RectF();
	}

	public FileDropDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		srcRect = new Rect();
		destRect = new RectF();
	}

	public void startDrag(FileDropFinderItem file, float screenX,
			float screenY) {
		// A drop animation still running would move and end this drag.
		removeCallbacks(animationRunnable);
		draggingImage = file.getFileModel().getIcon(getContext());
		srcRect.right = draggingImage.getWidth();
		srcRect.bottom = draggingImage.getHeight();

		draggingImageWidth = draggingImage.getWidth() / 2;
		draggingImageHeight = draggingImage.getHeight();
		isDragging = true;

		updateTouchPoint(screenX, screenY);
	}

	public void endDragWithAnimation(float x, float y) {
		destX = x;
		destY = y;

		// Cancels any pending frame so that only one animation chain runs at a time.
		removeCallbacks(animationRunnable);
		post(animationRunnable);
	}

	public void endDrag() {
		draggingImage = null;
		isDragging = false;

		invalidate();
	}

	public void updateTouchPoint(float screenX, float screenY) {
		destRect.left = screenX - draggingImageWidth;
		destRect.top = screenY - draggingImageHeight -50;
		destRect.right = screenX + draggingImageWidth;
		destRect.bottom = screenY - 50;
		//터치 지점보다 50px 위에 이미지를 그림
		
		if (isDragging) {
			// Outside a drag the rectangle is still updated, but no redraw is requested.
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isDragging && draggingImage != null) {
			canvas.drawBitmap(draggingImage, srcRect, destRect, null);
		}
	}

}
