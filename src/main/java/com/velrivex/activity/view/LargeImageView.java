/*
 * Shows a window onto a large image by decoding only the region in mRect on each draw and drawing
 * it at the view's top-left. setInputStream creates the region decoder, reads the image size and
 * places the window at the image's top-left corner. onSizeChanged resizes the window to the view,
 * and touch moves shift it. moveBy keeps the window inside the image. A touch that ends within the
 * touch slop of where it began counts as a click.
 */
package com.velrivex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;

/**
 * 显示超大图片：只解码当前可见的区域，手指拖动平移
 */
public class LargeImageView extends View {

	private BitmapRegionDecoder mDecoder;
	private final BitmapFactory.Options mOptions = new BitmapFactory.Options();
	/** 当前显示的图片区域 */
	private final Rect mRect = new Rect();
	private int mImageWidth, mImageHeight;

	private float mLastX, mLastY;
	private float mDownX, mDownY;
	private final int mTouchSlop;

	public LargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// RGB_565 stores two bytes per pixel instead of four, which halves the memory of each
		// decoded region.
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 从图片流创建区域解码器，先显示图片左上角（控件尚未布局时按屏幕大小） */
	public void setInputStream(InputStream is, int screenW, int screenH) {
		try {
			mDecoder = BitmapRegionDecoder.newInstance(is, false);
			mImageWidth = mDecoder.getWidth();
			mImageHeight = mDecoder.getHeight();
			int w = getWidth() > 0 ? getWidth() : screenW;
			int h = getHeight() > 0 ? getHeight() : screenH;
			// The window is never larger than the image. A 500x300 image in a 1080x1920 view gives
			// the window 0,0,500,300.
			mRect.set(0, 0, Math.min(w, mImageWidth), Math.min(h, mImageHeight));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here whether decoding succeeded or failed, so callers
				// cannot reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps left and top and resizes the window. The moveBy(0, 0) that follows pulls it back
		// if the new size pushed it past the image edge.
		mRect.right = mRect.left + Math.min(w, mImageWidth);
		mRect.bottom = mRect.top + Math.min(h, mImageHeight);
		moveBy(0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDecoder == null || mRect.isEmpty()) {
			return;
		}
		Bitmap bm = mDecoder.decodeRegion(mRect, mOptions);
		if (bm != null) {
			canvas.drawBitmap(bm, 0, 0, null);
			// Each region bitmap is freed right after drawing, because a new one is decoded on
			// every draw.
			bm.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = mDownX = event.getX();
			mLastY = mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is last minus current. Dragging the finger right moves the window left in
			// the image, so the picture follows the finger.
			moveBy((int) (mLastX - event.getX()), (int) (mLastY - event.getY()));
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
				performClick();
			}
			break;
		}
		return true;
	}

	/** 平移显示区域，不超出图片边界 */
	private void moveBy(int dx, int dy) {
		// For an image 2000 wide and a window 1080 wide, left is clamped to 0..920. If the window
		// is as wide as the image, the only allowed left is 0.
		int x = Math.max(0, Math.min(mImageWidth - mRect.width(), mRect.left + dx));
		int y = Math.max(0, Math.min(mImageHeight - mRect.height(), mRect.top + dy));
		mRect.offsetTo(x, y);
		invalidate();
	}
}
