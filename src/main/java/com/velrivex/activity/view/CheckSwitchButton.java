/*
 * A CheckBox subclass that adds only the attribute-set constructor, so layouts can inflate it
 * under its own name.
 */
package com.velrivex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮：点击切换选中状态并通知OnCheckedChangeListener
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
