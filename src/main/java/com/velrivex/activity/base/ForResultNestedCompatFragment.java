/*
 * Forwards every activity result this fragment receives to onActivityResultNestedCompat, after the
 * base class has handled it.
 */
package com.velrivex.activity.base;

import android.content.Intent;

/**
 * 可嵌套的Fragment：startActivityForResult 的结果交给 onActivityResultNestedCompat，
 * 无论这个Fragment在Activity中还是嵌套在另一个Fragment的子FragmentManager中
 * （support库按发起请求的Fragment把结果送回，嵌套的也一样）
 *
 */
public class ForResultNestedCompatFragment extends BaseFragment {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onActivityResultNestedCompat(requestCode, resultCode, data);
	}

	/**
	 * 子类重写此方法接收结果
	 */
	public void onActivityResultNestedCompat(int requestCode, int resultCode, Intent data) {
	}
}
