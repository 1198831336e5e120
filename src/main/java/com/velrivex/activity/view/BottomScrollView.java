package com.velrivex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知监听器（每次到达底部通知一次），用于加载下一页
 */
public class BottomScrollView extends ScrollView {

	private OnScrollBottomListener mListener;
	private boolean mAtBottom;

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerOnScrollViewScrollToBottom(OnScrollBottomListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		boolean atBottom = child != null && t + getHeight() >= child.getHeight();
		if (atBottom && !mAtBottom && mListener != null) {
			mListener.srollToBottom();
		}
		mAtBottom = atBottom;
	}

	public interface OnScrollBottomListener {
		void srollToBottom();
	}
}
