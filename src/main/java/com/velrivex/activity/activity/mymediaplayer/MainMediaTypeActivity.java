/*
 * Shows fourteen category tiles, sets each tile's height from the screen width, and opens the
 * media list for any tile click routed to myClick. onCreate must call initView before initData,
 * because initData copies the bound fields into linearArr and would otherwise collect nulls.
 * initEvent runs last and adds nothing.
 */
package com.velrivex.activity.activity.mymediaplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.velrivex.activity.MediaListActivity;
import com.velrivex.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体信息
 */
public class MainMediaTypeActivity extends Activity {

	
	private LinearLayout linear_01, linear_02, linear_03, linear_04, linear_05, linear_06, linear_07, linear_08;
	private LinearLayout linear_09, linear_10, linear_11, linear_12, linear_13, linear_14;
	/**
	 * Holds the fourteen tiles in order, so initData can resize all of them in one loop instead of
	 * handling each field.
	 */
	private List<LinearLayout> linearArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_media_type);

		initView();
		initData();
		initEvent();

	}

	private void initData() {
		
		linearArr = new ArrayList<LinearLayout>();
		linearArr.add(linear_01);
		linearArr.add(linear_02);
		linearArr.add(linear_03);
		linearArr.add(linear_04);
		linearArr.add(linear_05);
		
		linearArr.add(linear_06);
		linearArr.add(linear_07);
		linearArr.add(linear_08);
		linearArr.add(linear_09);
		linearArr.add(linear_10);
		
		linearArr.add(linear_11);
		linearArr.add(linear_12);
		linearArr.add(linear_13);
		linearArr.add(linear_14);
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Ten pixels are taken off the screen width and the rest is split into eight with integer
		// division. For example, a 1080-pixel screen gives (1080 - 10) / 8 = 133 pixels.
		int picWidth = (dm.widthPixels - 5*2) / 8; //普通图片的宽和高

		//普通图片
		for (int i = 0; i < linearArr.size(); i++) {
			// The cast requires every tile to sit inside a LinearLayout parent. Only the height is
			// changed, and the width stays as the layout defines it. Passing the params back
			// through setLayoutParams requests a new layout.
			LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) linearArr.get(i).getLayoutParams();
			mLayoutParams.height = picWidth;
			linearArr.get(i).setLayoutParams(mLayoutParams);
		}
	}

	/**
	 * 控件绑定
	 */
	private void initView() {

		linear_01 = (LinearLayout) findViewById(R.id.linear_01);
		linear_02 = (LinearLayout) findViewById(R.id.linear_02);
		linear_03 = (LinearLayout) findViewById(R.id.linear_03);
		linear_04 = (LinearLayout) findViewById(R.id.linear_04);
		linear_05 = (LinearLayout) findViewById(R.id.linear_05);
		linear_06 = (LinearLayout) findViewById(R.id.linear_06);


		linear_07 = (LinearLayout) findViewById(R.id.linear_07);
		linear_08 = (LinearLayout) findViewById(R.id.linear_08);
		linear_09 = (LinearLayout) findViewById(R.id.linear_09);
		linear_10 = (LinearLayout) findViewById(R.id.linear_10);
		linear_11 = (LinearLayout) findViewById(R.id.linear_11);
		linear_12 = (LinearLayout) findViewById(R.id.linear_12);
		linear_13 = (LinearLayout) findViewById(R.id.linear_13);

		linear_14 = (LinearLayout) findViewById(R.id.linear_14);
	}

	/**
	 * 事件响应测试
	 */
	private void initEvent() {

	}

	/**
	 * 所有控件点击事件 利用myClick() 、<code>android:onClick = "myClick" </code>
	 * 
	 * @param v
	 */
	public void myClick(View v) {
		// The switch has only a default branch, so the id of the clicked view makes no difference
		// and every click opens the same list.
		switch (v.getId()) {
		default:
			// 每个分类都打开媒体列表
			startActivity(new Intent(this, MediaListActivity.class));
			break;
		}
	}
}
