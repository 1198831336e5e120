/*
 * Plays a list of audio tracks through one shared MediaPlayer and mirrors its state into
 * MusicItemActivity. onCreate builds the views, registers a broadcast receiver, creates the player
 * and fills the list. The play, next and mode buttons, the list rows and incoming broadcasts all
 * route through startMusic and nextMusic. These pick currentMusic and then either load that
 * track's uri asynchronously or resume the paused player. isPlay chooses between loading and
 * resuming, and currentPosition carries a seek offset into onPrepared. The player and musicType
 * are static so MusicItemActivity can read them, and the player is released and nulled in
 * onDestroy.
 */
package com.velrivex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediaListActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener {

	private ImageView mPlay;
	private ImageView musicHeader;
	private ImageView mPlayNext;
	private ImageView mPlayType;
	private ListView list_music;
	private TextView tv_music_name;
	private MediaListAdapter mAdapter;

	/**
	 * Each entry holds the keys "name", "no" and "uri"; the adapter and startMusic read them by
	 * currentMusic or row position.
	 */
	private List<Map<String, String>> musicArr;

	/**
	 * Index into musicArr; it is used with get() directly, so it is only valid while the list is
	 * non-empty.
	 */
	private int currentMusic = 0;
	/**
	 * Seek offset in milliseconds that onPrepared applies and then resets to 0.
	 */
	private int currentPosition = 0;

	/**
	 * True means the next startMusic loads the track from its uri; false means it resumes the
	 * paused player. It starts true so the first press loads.
	 */
	private boolean isPlay = true;

	static MediaPlayer mp;

	/**
	 * 0 is list loop, 1 is single-track repeat and 2 is random; nextMusic branches on it and the
	 * mode button cycles it.
	 */
	public static int musicType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_list);
		// The order matters: initData needs the views from initView, initEvent needs the player
		// made in initData, and netWork needs the adapter.
		initView();
		initData();
		initEvent();
		netWork();
	}

	private void initView() {
		tv_music_name = (TextView) findViewById(R.id.tv_music_name);
		mPlay = (ImageView) findViewById(R.id.img_play);
		musicHeader = (ImageView) findViewById(R.id.img_music_header);
		mPlayNext = (ImageView) findViewById(R.id.img_play_next);
		mPlayType = (ImageView) findViewById(R.id.img_play_type);
		list_music = (ListView) findViewById(R.id.list_music);
	}

	private void initData() {
		// 广播注册
		receiver = new MediaBroadReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.ttzaojiao.mediaplayer.flag"); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(receiver, filter);

		musicArr = new ArrayList<>();
		mp = new MediaPlayer();
		mAdapter = new MediaListAdapter();
		list_music.setAdapter(mAdapter);
	}

	private void initEvent() {
		mPlay.setOnClickListener(myListener);
		mPlayNext.setOnClickListener(myListener);
		mPlayType.setOnClickListener(myListener);
		musicHeader.setOnClickListener(myListener);
		mp.setOnBufferingUpdateListener(this);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnCompletionListener(onCompletion);
		mp.setOnPreparedListener(onPrepared);
		mp.setOnErrorListener(onError);
	}

	View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.img_play:
				// startMusic calls musicArr.get(currentMusic), so an empty list is stopped here
				// with a toast.
				if (musicArr.size() == 0) {
					showToast("列表为空！");
					return;
				}
				if (mp.isPlaying()) {
					currentPosition = mp.getCurrentPosition();
					mPlay.setImageResource(R.drawable.start_play);
					mp.pause();
					// Clearing isPlay makes the next press take the resume branch of startMusic
					// instead of reloading the track.
					isPlay = false;
				} else {
					startMusic();
				}
				break;
			case R.id.img_play_next:
				nextMusic(true);
				break;
			case R.id.img_play_type:
				// The mode cycles 0 to 1 to 2 to 0, and the icon and toast show the newly chosen
				// mode.
				switch (musicType) {
				case 0:
					mPlayType.setImageResource(R.drawable.danquxunhuan);
					showToast("单曲循环");
					MediaListActivity.musicType = 1;
					break;
				case 1:
					mPlayType.setImageResource(R.drawable.suijibofang);
					showToast("随机播放");
					MediaListActivity.musicType = 2;
					break;
				case 2:
					mPlayType.setImageResource(R.drawable.liebiaoxunhuan);
					showToast("列表循环");
					MediaListActivity.musicType = 0;
					break;
				}
				break;
			case R.id.img_music_header:
				Intent intent = new Intent(MediaListActivity.this,
						MusicItemActivity.class);
				// Only the name is passed; the detail screen reads the player itself through the
				// static field.
				intent.putExtra("name", musicArr.get(currentMusic).get("name"));
				startActivity(intent);
				break;
			}

		}
	};

	/**
	 * 音乐开启
	 */
	public void startMusic() {
		tv_music_name.setText(musicArr.get(currentMusic).get("name"));
		// musicName stays null until MusicItemActivity has built its views, so the name is pushed
		// there only when it exists.
		if (MusicItemActivity.musicName != null) {
			MusicItemActivity.musicName
					.setText(musicArr.get(currentMusic).get("name"));
		}
		mPlay.setImageResource(R.drawable.pause_play);

		Log.e("Json", "_____________________");
		try {
			// Reset and setDataSource set the current uri, which loads in the background; playback
			// then begins in onPrepared, which seeks to currentPosition.
			if (isPlay) {
				mp.reset();
				mp.setDataSource(musicArr.get(currentMusic).get("uri"));
				mp.prepareAsync();
			} else {
				// The paused player continues from where pause stopped.
				mp.start();
				currentPosition = 0;
			}

		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	private void netWork() {
		// The list gets one fixed entry; notifyDataSetChanged makes the ListView query getCount
		// again and draw the row.
		Map<String, String> map = new HashMap<>();
		map.put("name", "呵呵呵");
		map.put("no", "1");
		map.put("uri",
				"http://m2.music.126.net/feplW2VPVs9Y8lE_I08BQQ==/1386484166585821.mp3");
		musicArr.add(map);
		mAdapter.notifyDataSetChanged();
	}

	class MediaListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musicArr.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHoder holder;
			// A row view is inflated only when none is recycled; the holder stored in its tag
			// saves the findViewById calls on later reuse.
			if (convertView == null) {
				holder = new ViewHoder();
				convertView = getLayoutInflater().inflate(R.layout.music_item,
						null);
				holder.number = (TextView) convertView
						.findViewById(R.id.tv_music_no);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_music_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
			}
			final Map<String, String> map = musicArr.get(position);
			holder.number.setText(map.get("no"));
			holder.name.setText(map.get("name"));
			// Tapping the track that is already playing restarts it with seekTo(0). Tapping, say,
			// row 2 while track 0 plays sets currentMusic to 2 and isPlay to true, so startMusic
			// loads row 2 from the start.
			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentPosition = 0;
					if (position == currentMusic) {
						if (mp.isPlaying()) {
							mp.seekTo(0);
						} else {
							isPlay = true;
							startMusic();
						}
					} else {
						isPlay = true;
						currentMusic = position;
						final Map<String, String> map = musicArr
								.get(currentMusic);
						startMusic();
					}
				}
			});
			return convertView;
		}

		class ViewHoder {
			TextView number;
			TextView name;
		}
	}

	public void nextMusic(boolean isClickNext) {
		// Another track is loaded from its start, even when the player was paused.
		isPlay = true;
		currentPosition = 0;
		switch (musicType) {
		case 0:
			// Example: with 3 tracks and currentMusic 2, the index wraps to 0.
			if (currentMusic == musicArr.size() - 1) {
				currentMusic = 0;
			} else {
				currentMusic++;
			}
			startMusic();
			break;
		case 1:
			// In single-repeat mode the next button still advances like list loop; only a natural
			// completion, passed as false, repeats the track.
			if (isClickNext) {
				if (currentMusic == musicArr.size() - 1) {
					currentMusic = 0;
				} else {
					currentMusic++;
				}
				startMusic();
			} else {
				// Back to the start, and play the same track again.
				mp.seekTo(0);
				mp.start();
			}

			break;
		case 2:
			Random random = new Random();
			// nextInt gives 0 to size-1, so the same track can be picked again.
			currentMusic = random.nextInt(musicArr.size());
			startMusic();
			break;
		}

	}

	MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// This runs once prepareAsync finishes. Playback starts, seeks to the stored offset,
			// and the offset is cleared so the next load begins at 0.
			isPlay = true;
			mp.start();
			mp.seekTo(currentPosition);
			currentPosition = 0;

		}
	};

	MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Passing false lets single-repeat mode replay the track instead of advancing.
			nextMusic(false);

		}
	};

	// 加载或播放出错时停下，不当作播完去放下一首
	MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The button shows the play image again, so the next press goes through startMusic.
			mPlay.setImageResource(R.drawable.start_play);
			return true;
		}
	};

	/**
	 * Created in initData and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver;

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Matches the registerReceiver call in initData; the player created there is released too.
		unregisterReceiver(receiver);
		mp.release();
		// Nulling the static field lets MusicItemActivity's null checks see that no player
		// remains.
		mp = null;
	}

	class MediaBroadReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Intent中flag数据
			String flag = intent.getStringExtra("flag");
			// A broadcast without a "flag" extra matches none of these.
			if ("play".equals(flag)) {
				// Play, next and type reuse the button handlers through performClick, so a
				// broadcast acts exactly like a tap here.
				mPlay.performClick();
			} else if ("next".equals(flag)) {
				mPlayNext.performClick();
			} else if ("before".equals(flag)) {
				// Previous reverses the list-loop step and wraps from 0 to the last index,
				// whatever musicType is.
				isPlay = true;
				currentPosition = 0;
				if (currentMusic == 0) {
					currentMusic = musicArr.size() - 1;
				} else {
					currentMusic--;
				}
				startMusic();
			} else if ("type".equals(flag)) {
				mPlayType.performClick();
			} else if ("positon".equals(flag)) {
				// Seeks to the "progress" extra in milliseconds, or to 0 when the extra is absent.
				currentPosition = intent.getIntExtra("progress", 0);
				mp.seekTo(currentPosition);
				currentPosition = 0;
			}
		}
	}

	@Override
	public void update(String result, String request) {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffering percent is shown as secondary progress on the detail seekbar only while
		// that screen has created it.
		if(MusicItemActivity.seekbar_music!=null){
			MusicItemActivity.seekbar_music.setSecondaryProgress(percent);
		}
	}

}
