/*
 * A TextView that starts at five lines with an end ellipsis. Each click on the view toggles
 * between that limit and no line limit.
 */
package com.velrivex.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可折叠的正文：默认最多显示几行，点击展开全文，再点击收起
 */
public class CollapsibleTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 5;
	private boolean mExpanded;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
		setMaxLines(COLLAPSED_LINES);
		// The view registers itself as its own click listener, so any listener set later replaces
		// the expand and collapse toggle.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mExpanded = !mExpanded;
		setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}
}
