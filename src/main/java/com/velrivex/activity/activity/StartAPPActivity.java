/*
 * Test screen with three buttons: save a launcher bitmap through ToolImage, start the intent from
 * MyStartAPPtTool, or open ShowPhotoActivity. onCreate decodes four copies of the launcher icon
 * into list and passes them to BaseApplication. The photo button builds one drawable URL per
 * bitmap in list and opens the viewer on the second image.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.velrivex.activity.R;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.info.PhotoList;
import com.velrivex.activity.util.MyStartAPPtTool;
import com.velrivex.activity.util.ToolImage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @description 唤起其他应用
 */
public class StartAPPActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_app);
		
		findViewById(R.id.startapp_bitmap).setOnClickListener(mClickListener);
		findViewById(R.id.startapp_start).setOnClickListener(mClickListener);
		findViewById(R.id.startapp_startactivity).setOnClickListener(mClickListener);
		
		
		// Four separate decodes of the same resource. Their count sets how many pages the photo
		// viewer will show.
		for (int i = 0; i < 4; i++) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			list.add(bmp);
		}
		BaseApplication app = (BaseApplication) getApplication();
		app.setPhoto(list);
	}
	
	/**
	 * Filled in onCreate, before any click can read it.
	 */
	private ArrayList<Bitmap> list = new ArrayList<Bitmap>();
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startapp_bitmap:
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				ToolImage.seveBitmap(bm, StartAPPActivity.this);
				break;

			case R.id.startapp_start://唤起其他应用，跳转到微信
				Intent intent = MyStartAPPtTool.getWeiXinIntent();
				try {
					// Starting the activity throws when no installed app handles the intent. The
					// catch shows a toast instead of crashing.
					startActivityForResult(intent, 0);
				}catch(Exception e) {
					showToast("手机中未安装微信");
				}
				break;
				
			case R.id.startapp_startactivity:
				Intent photoIntent = new Intent(StartAPPActivity.this, ShowPhotoActivity.class);
				PhotoList photos = new PhotoList();
				photos.setPhotoList(new ArrayList<String>(Collections.nCopies(list.size(), "drawable://" + R.drawable.ic_launcher)));
				// Zero-based, so the viewer opens on the second image and labels it "2/4".
				photos.setPosition(1);
				photoIntent.putExtra("list", photos);
				startActivity(photoIntent);
				break;
			}
		}
	};
	@Override
	public void update(String result, String request) {
		
	}
}
