/*
 * Shows a detail screen for the track that MediaListActivity plays. Apart from seeking, its
 * buttons do not touch the player: they send broadcasts with a "flag" extra that
 * MediaListActivity's receiver turns into play, next, previous and mode actions. A background
 * thread polls the static player once a second while flag is true. It moves the seekbar and writes
 * elapsed and total time as minutes and seconds, and onDestroy clears flag to end it. The static
 * views let MediaListActivity push the track name and buffering progress here.
 */
package com.velrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class MusicItemActivity extends Activity {
	Intent intent;
	private ImageView mPlay;
	private ImageView mNext;
	private ImageView mBefore;
	private ImageView mType;
	private boolean flag;
	private int musicPosition;
	private int musicDuration;
	/**
	 * Static so MediaListActivity can set its secondary progress from buffering updates.
	 */
	static SeekBar seekbar_music;
	/**
	 * Target in milliseconds, computed while dragging and applied when the drag ends.
	 */
	int seekPosition;
	static TextView mLeft;
	static TextView mRight;
	static TextView musicName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_item);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		seekbar_music = (SeekBar) findViewById(R.id.seekbar_music);
		mPlay = (ImageView) findViewById(R.id.img_item_play);
		mNext = (ImageView) findViewById(R.id.img_item_next);
		mBefore = (ImageView) findViewById(R.id.img_item_before);
		mType = (ImageView) findViewById(R.id.img_item_type);
		musicName = (TextView) findViewById(R.id.tv_item_name);
		mLeft = (TextView) findViewById(R.id.tv_time_left);
		mRight = (TextView) findViewById(R.id.tv_time_right);
	}

	private void initData() {
		intent = getIntent();
		// flag is set only when a player exists, so otherwise the polling thread finds it false
		// and ends at once.
		if (MediaListActivity.mp != null) {
			if (MediaListActivity.mp.isPlaying()) {
				mPlay.setImageResource(R.drawable.music_pause);
			}
			musicName.setText(intent.getStringExtra("name"));
			flag = true;
		}
		pragressThread thread = new pragressThread();
		thread.start();
	}

	private void initEvent() {
		mPlay.setOnClickListener(myListener);
		mNext.setOnClickListener(myListener);
		mBefore.setOnClickListener(myListener);
		mType.setOnClickListener(myListener);
		seekbar_music.setOnSeekBarChangeListener(seekBarChanged);
	}

	View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 还没有播放器（列表页未打开过或已关闭）时不响应
			if (MediaListActivity.mp == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.img_item_play:
				// The icon is set from the state before the broadcast toggles it: playing now
				// means it is about to pause.
				if (MediaListActivity.mp.isPlaying()) {
					mPlay.setImageResource(R.drawable.music_paly);
				} else {
					mPlay.setImageResource(R.drawable.music_pause);
				}
				Intent intentPlay = new Intent();
				intentPlay.setAction("cn.com.ttzaojiao.mediaplayer.flag");
				intentPlay.putExtra("flag", "play");
				sendBroadcast(intentPlay);
				break;
			case R.id.img_item_next:
				Intent intentNext = new Intent();
				intentNext.setAction("cn.com.ttzaojiao.mediaplayer.flag");
				intentNext.putExtra("flag", "next");
				sendBroadcast(intentNext);
				musicDuration = MediaListActivity.mp.getDuration();
				// musicPosition is reset for the new track; the polling thread overwrites both
				// values on its next tick.
				musicPosition = 0;
				break;
			case R.id.img_item_before:
				Intent intentBefore = new Intent();
				intentBefore.setAction("cn.com.ttzaojiao.mediaplayer.flag");
				intentBefore.putExtra("flag", "before");
				sendBroadcast(intentBefore);
				musicDuration = MediaListActivity.mp.getDuration();
				musicPosition = 0;
				break;
			case R.id.img_item_type:
				// musicType is read before the broadcast advances it, so the icon shows the mode
				// being switched to, e.g. 0 gives the single-repeat icon.
				switch (MediaListActivity.musicType) {
				case 0:
					mType.setImageResource(R.drawable.dqxh_gray);
					break;
				case 1:
					mType.setImageResource(R.drawable.sjbf_gray);

					break;
				case 2:
					mType.setImageResource(R.drawable.lbxh_gray);
					break;
				}
				Intent intentType = new Intent();
				intentType.setAction("cn.com.ttzaojiao.mediaplayer.flag");
				intentType.putExtra("flag", "type");
				sendBroadcast(intentType);
				break;
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (MediaListActivity.mp == null) {
				return;
			}
			// Example: max 100, progress 25 and a 200000 ms track give 50000 ms.
			seekPosition = progress * MediaListActivity.mp.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (MediaListActivity.mp == null) {
				return;
			}
			// Seeking only on release avoids a seek for every step of the drag.
			MediaListActivity.mp.seekTo(seekPosition);

		}
	};

	class pragressThread extends Thread {

		@Override
		public void run() {
			// flag is checked once per second, so one more tick can run after onDestroy clears it.
			while (flag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (MediaListActivity.mp != null && MediaListActivity.mp.isPlaying()) {
					// Skipped while the user holds the seekbar so the thumb does not jump under
					// the finger.
					if (!seekbar_music.isPressed()) {
						// Both values are in whole seconds. Example: 185 s total and 37 s elapsed
						// with max 100 give progress 20.
						musicDuration = MediaListActivity.mp.getDuration() / 1000;
						musicPosition = MediaListActivity.mp
								.getCurrentPosition() / 1000;
						// 时长不足1秒或未知（流媒体）时为0，不能作除数
						seekbar_music.setProgress(musicDuration > 0 ? seekbar_music.getMax()
								* musicPosition / musicDuration : 0);
						// The TextView updates are posted to the UI thread because this loop runs
						// on its own thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Seconds under 10 get a leading zero, so 185 shows "3:05" and 130
								// shows "2:10".
								if (musicDuration % 60 >= 10) {
									mRight.setText(musicDuration / 60 + ":"
											+ musicDuration % 60);
								} else {
									mRight.setText(musicDuration / 60 + ":"
											+ "0" + musicDuration % 60);
								}
								if (musicPosition % 60 >= 10) {
									mLeft.setText(musicPosition / 60 + ":"
											+ musicPosition % 60);
								} else {
									mLeft.setText(musicPosition / 60 + ":"
											+ "0" + musicPosition % 60);
								}
							}
						});
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing flag ends the polling loop after its current sleep.
		flag = false;
		musicPosition = musicDuration;
	}
}
