/*
 * Handles its own touches: two fingers zoom the view and, once it is zoomed in, one finger pans
 * it. Zoom sets scaleX and scaleY to a value between 1 and 4. Panning sets the translation, which
 * moveBy clamps so the scaled view still covers the area it started on. Owners may set a screen
 * width and height, and these replace the view's own size in that clamp.
 */
package com.velrivex.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 查看大图：双指缩放，放大后单指拖动（不超出屏幕内容区域）
 */
public class DragImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Activity mActivity;
	private int screen_W, screen_H;

	private float mScale = 1f;
	private float mStartScale;
	private float mStartDistance;
	private float mLastX, mLastY;
	private boolean mZooming;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int w) {
		screen_W = w;
	}

	public void setScreen_H(int h) {
		screen_H = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view's local coordinates shift as it is
			// translated and scaled.
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mZooming = true;
				mStartScale = mScale;
				mStartDistance = distance(event);
				// While two fingers zoom, the parent may not intercept, so a scrolling container
				// cannot steal the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mZooming && event.getPointerCount() >= 2 && mStartDistance > 0) {
				// Scale is the start scale times the ratio of the current finger distance to the
				// start distance. Starting at 1 with fingers 200 px apart and spreading them to
				// 300 px gives 1.5. Results are clamped to 1..4.
				mScale = Math.max(1f, Math.min(MAX_SCALE, mStartScale * distance(event) / mStartDistance));
				setScaleX(mScale);
				setScaleY(mScale);
				// Re-clamping after a zoom pulls an earlier translation back inside the smaller
				// bounds when the user zooms out.
				moveBy(0, 0);
			} else if (!mZooming && mScale > 1f) {
				getParent().requestDisallowInterceptTouchEvent(true);
				moveBy(event.getRawX() - mLastX, event.getRawY() - mLastY);
			}
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mZooming = false;
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	/** 平移图片，并限制在放大后仍能盖住可见区域的范围内 */
	private void moveBy(float dx, float dy) {
		int w = screen_W > 0 ? screen_W : getWidth();
		int h = screen_H > 0 ? screen_H : getHeight();
		// At scale 2 on an area 1080 wide, the view may shift up to 540 px either way. At scale 1
		// both bounds are 0, so panning does nothing.
		float maxX = (mScale - 1f) * w / 2f;
		float maxY = (mScale - 1f) * h / 2f;
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
