package com.velrivex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 弧形菜单：第一个子控件是主按钮，放在右下角，点击展开或收起；
 * 其余子控件是菜单项，展开时沿四分之一圆弧排在主按钮左上方，点击后回调并收起
 */
public class ArcMenuView extends ViewGroup implements View.OnClickListener {

	private OnMenuItemClickListener mListener;
	private boolean mOpen;
	private final int mRadius;

	public ArcMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = (int) (100 * getResources().getDisplayMetrics().density);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
			if (i > 0) {
				getChildAt(i).setVisibility(GONE);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		View main = getChildAt(0);
		int cx = getWidth() - main.getMeasuredWidth() / 2;
		int cy = getHeight() - main.getMeasuredHeight() / 2;
		layoutCentered(main, cx, cy);
		int items = getChildCount() - 1;
		for (int i = 1; i <= items; i++) {
			double angle = items == 1 ? Math.PI / 4 : Math.PI / 2 * (i - 1) / (items - 1);
			layoutCentered(getChildAt(i), cx - (int) (mRadius * Math.cos(angle)), cy - (int) (mRadius * Math.sin(angle)));
		}
	}

	private static void layoutCentered(View child, int cx, int cy) {
		int w = child.getMeasuredWidth();
		int h = child.getMeasuredHeight();
		child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
	}

	@Override
	public void onClick(View v) {
		int pos = indexOfChild(v);
		if (pos > 0 && mListener != null) {
			mListener.onClick(v, pos);
		}
		mOpen = pos == 0 && !mOpen;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(mOpen ? VISIBLE : GONE);
		}
	}

	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}
}
