/*
 * A ProgressBar subclass offering only the three-argument constructor, which passes context,
 * attributes and default style straight to ProgressBar.
 */
package com.velrivex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

	int style;
 
	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
