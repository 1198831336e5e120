/*
 * Plays the video at the PATH_KEY extra in a VideoView with standard media controls, starting at
 * once, and closes on the back text.
 */
package com.velrivex.activity.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velrivex.activity.R;

/**
 * 视频播放：播放 CouresDescriptionActivity 以 PATH_KEY 传来的视频地址，返回键关闭
 */
public class MoviePlayActivity extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_play);
		String path = getIntent().getStringExtra("PATH_KEY");
		mVideoView = (VideoView) findViewById(R.id.movieplay_videoview);
		// The MediaController gives the user play, pause and seek controls over the VideoView.
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(Uri.parse(path));
		mVideoView.start();
		findViewById(R.id.movieplay_back_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback so the player is released when the screen goes away.
		mVideoView.stopPlayback();
	}
}
