/*
 * Shows a music player screen: it loads device audio rows flagged as music with an ".mp3" path
 * into musiclist, binds to MusicService for playback, and keeps the title, seek bar and time
 * labels in step with the service. Durations and positions are whole seconds on both sides, so
 * seek bar progress maps straight to service positions. Every track change goes through
 * updateState, which restarts playback at zero and posts the once-a-second updateThread poller.
 * The service calls back into playComplete when a track ends and into sendCmd to pass its byte
 * commands to the host callback.
 */
package com.zenvemex.lovelight;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicFragment extends BaseFragment implements View.OnClickListener {
	private TextView currentTime, endTime, musicName;
	private ImageView prevButton, nextButton, playButton, modeButton;
	private SeekBar playSeekBar;
	private ListView playList;
	private SongAdapter mSongAdapter;

	/**
	 * Each entry holds "title", "uri" (file path) and "duration" (whole seconds as a decimal
	 * string).
	 */
	ArrayList<HashMap<String, String>> musiclist = new ArrayList<HashMap<String, String>>();
	/**
	 * Set when the service connects and cleared on disconnect, so every handler that uses it
	 * checks for null first.
	 */
	public static MusicService mMusicService;
	/**
	 * File path handed to the service on the next play; empty until initView or updateState picks
	 * a song.
	 */
	private String path = "";
	private String name = "";
	/**
	 * True while the user drags the thumb, so updateThread does not move it back under the finger.
	 */
	private boolean isOperatingSeekBar = false;
	/**
	 * Index into musiclist of the current track; previous and next keep it within the list bounds.
	 */
	private int currIndex = 0;
	/**
	 * 0 steps through the list in order, 1 picks a random index, 2 leaves the index unchanged so
	 * previous and next restart the same track.
	 */
	private int mode = 0;
	HashMap<String, String> music;
	Intent intent;
	
	/**
	 * Set in onDestroy so that a run of updateThread already under way does not post itself again.
	 */
	private boolean isCancel = false;
	private boolean isInitial = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// parentActivity must be set before initView and initService, which both use it for the
		// content resolver and the service calls.
		parentActivity = getActivity();
		setCallback(parentActivity);
		initView();
		initService();
		Log.v("color", "onActivityCreated");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.layout_music, container, false);
		return inflaterView;
	}

	/**
	 * Both checks are needed because this can run before the views exist or before the service has
	 * connected.
	 */
	public void stopMusic() {
		if (playButton != null && mMusicService != null) {
			playButton.setBackgroundResource(R.drawable.ic_muisc_stop);
			mMusicService.pause();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("color", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("color", "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("color", "onDestroyView");
		// The service was started as well as bound, so without this pause playback would continue
		// after the screen is gone.
		stopMusic();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("color", "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("color", "onStart");
	}

	@Override
	public void sendCmd(byte[] data) {
		// The service reaches the host callback through this method.
		getCallback().writeCmd(data);
	}

	private void initView() {

		playList = (ListView) inflaterView.findViewById(R.id.play_list);
		musicName = (TextView) inflaterView.findViewById(R.id.tx_music_name);
		prevButton = (ImageView) inflaterView.findViewById(R.id.img_play_prev);
		nextButton = (ImageView) inflaterView.findViewById(R.id.img_play_next);
		playButton = (ImageView) inflaterView.findViewById(R.id.img_play);
		modeButton = (ImageView) inflaterView.findViewById(R.id.img_music_mod);
		playSeekBar = (SeekBar) inflaterView.findViewById(R.id.seekbar_play);
		currentTime = (TextView) inflaterView.findViewById(R.id.tx_statrtime);
		endTime = (TextView) inflaterView.findViewById(R.id.tx_endtime);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);

		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isOperatingSeekBar = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isOperatingSeekBar = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek the player; progress set by updateThread arrives with
				// fromUser false and does not loop back into seekTo.
				if (fromUser && mMusicService != null) {
					mMusicService.seekTo(progress);
					currentTime.setText(converttime(progress));
				}
			}
		});

		ContentResolver resolver = parentActivity
				.getContentResolver();
		// Reads every audio row from external storage in the media store's default order;
		// filtering happens row by row below.
		Cursor musicCursor = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		musicCursor.moveToFirst();
		musiclist.clear();
		while (!musicCursor.isAfterLast()) {
			String title = musicCursor.getString(musicCursor
					.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String artist = musicCursor
					.getString(musicCursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			String uri = musicCursor.getString(musicCursor
					.getColumnIndex(MediaStore.Audio.Media.DATA));
			long size = musicCursor.getLong(musicCursor
					.getColumnIndex(MediaStore.Audio.Media.SIZE));
			long duration = musicCursor.getLong(musicCursor
					.getColumnIndex(MediaStore.Audio.Media.DURATION));

			int isMusic = musicCursor
					.getInt(musicCursor
							.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
			Log.v("color", "title=" + title + ",=" + artist
					+ ",duration=" + duration + ", ismusic=" + isMusic);
			// Keeps rows that are flagged as music and whose path contains ".mp3"; all others are
			// only logged.
			if (isMusic != 0 && uri.contains(".mp3")) {
				music = new HashMap<String, String>();
				music.put("title", title);
				music.put("uri", uri);
				// Milliseconds become whole seconds by integer division, e.g. 215500 ms is stored
				// as "215".
				music.put("duration", (duration / 1000) + "");
				musiclist.add(music);
			}
			musicCursor.moveToNext();
		}
		musicCursor.close();
		mSongAdapter = new SongAdapter(musiclist, parentActivity, null);
		playList.setAdapter(mSongAdapter);

		playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps before the service connects are ignored.
				if (mMusicService != null) {
					currIndex = position;
					updateState();
				}
			}
		});

		// With no songs, the list stays empty and only a hint is shown. previous, next and
		// updateState all index musiclist, so their callers check for at least one entry.
		if (musiclist.size() == 0) {
			Toast.makeText(parentActivity, R.string.add_song, 500).show();
			
		} else {
			// A path or name already set stays; only when none is set does the first song fill
			// them.
			if (path.equals("")) {
				path = musiclist.get(0).get("uri");
			}
			playSeekBar.setProgress(0);
			if (name.equals("")) {
				name = musiclist.get(0).get("title");
			}
			musicName.setText(name);
			currentTime.setText("00:00");
			playSeekBar.setMax(Integer.parseInt(musiclist.get(currIndex)
					.get("duration")));
			endTime.setText(converttime(Integer.parseInt(musiclist.get(currIndex).get(
					"duration"))));
			if (currIndex >= 0) {
				playList.smoothScrollToPosition(currIndex);
				mSongAdapter.updateColor(currIndex);
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Set before removing callbacks so a run that is already executing returns instead of
		// rescheduling.
		isCancel = true;
		// Unbinding makes the service's onUnbind call stopSelf.
		parentActivity.unbindService(mServiceConnection);
		handler.removeCallbacks(updateThread);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_play_prev:
			if (mMusicService != null && musiclist.size() > 0) {
				previous();
			}
			break;
		case R.id.img_play_next:
			if (mMusicService != null && musiclist.size() > 0) {
				next();
			}
			break;
		case R.id.img_play:
			// Pausing shows the stop icon; the else branch resumes and shows the play icon.
			if (mMusicService != null && mMusicService.isPlaying()) {

				playButton.setBackgroundResource(R.drawable.ic_muisc_stop);
				mMusicService.pause();

			} else if (mMusicService != null && !mMusicService.isPlaying()) {

				playButton.setBackgroundResource(R.drawable.ic_play);
				int position = 0;
				// A track that has played to its end restarts from 0; otherwise play resumes at
				// the current second, e.g. position 215 with duration 215 gives play(0, path),
				// while 90 gives play(90, path).
				if (mMusicService.getPlayPosition() != mMusicService
						.getPlayDuration()) {
					position = mMusicService.getPlayPosition();
				}
				mMusicService.play(position, path);

				// Restarts the poller, which stops rescheduling only once isCancel is set.
				handler.post(updateThread);
			}

			break;
		case R.id.img_music_mod:
			// Cycles 0 → 1 → 2 → 0, and the icon follows the new mode.
			if (mode == 2) {
				mode = 0;
			} else {
				mode++;
			}
			switch (mode) {
			case 0:
				modeButton.setImageResource(R.drawable.ic_playsequence);
				break;
			case 1:
				modeButton.setImageResource(R.drawable.ic_random);
				break;
			case 2:
				modeButton.setImageResource(R.drawable.ic_playone);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private Intent service;

	/**
	 * The null check makes start and bind happen only once per fragment instance; startService
	 * keeps the service alive apart from the binding, and bindService delivers the binder to
	 * mServiceConnection.
	 */
	private void initService() {
		if (service == null) {
			service = new Intent(parentActivity, MusicService.class);
			parentActivity.startService(service);
			parentActivity.bindService(service, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			// The cast holds because the service returns its in-process LocalBinder from onBind.
			mMusicService = ((MusicService.LocalBinder) rawBinder)
					.getService();
			// Registers this fragment so the service can call playComplete and sendCmd.
			mMusicService.setMusicFragment(MusicFragment.this);
		}

		public void onServiceDisconnected(ComponentName classname) {
			mMusicService = null;
		}
	};

	Handler handler = new Handler();
	/**
	 * Reschedules itself every 1000 ms before checking the drag flag, so polling continues during
	 * a drag but skips the UI update.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if(isCancel){
				return;
			}
			handler.postDelayed(updateThread, 1000);
			if (isOperatingSeekBar) {
				return;
			}
			playSeekBar.setProgress(mMusicService.getPlayPosition());
			currentTime.setText(converttime(mMusicService.getPlayPosition()));
		};
	};

	/**
	 * Formats seconds as "MM:SS", e.g. 125 gives minutes 2 → "02" and seconds 5 → "02:05"; 3700
	 * gives 61 minutes, shown as "59", then "59:40".
	 */
	private String converttime(int duration) {
		int mid_min = duration / 60;
		String result = "";
		if (mid_min > 9 && mid_min < 60) {
			result = "" + mid_min;
		} else if (mid_min <= 9 && mid_min >= 0) {
			result = "0" + mid_min;
		} else {
			result = "59";
		}
		duration = duration % 60;
		if (duration > 9 && duration < 60) {
			result = result + ":" + duration;
		} else if (duration <= 9 && duration >= 0) {
			result = result + ":0" + duration;
		} else {
			result = result + ":59";
		}

		return result;
	}

	/**
	 * Always starts the track at 0 and refreshes every label; callers must make sure musiclist is
	 * not empty and currIndex is in range.
	 */
	private void updateState() {
		path = musiclist.get(currIndex).get("uri");
		mMusicService.play(0, path);
		playButton.setBackgroundResource(R.drawable.ic_play);
		playSeekBar.setProgress(0);
		playSeekBar.setMax(Integer.parseInt(musiclist.get(currIndex).get(
				"duration")));
		name = musiclist.get(currIndex).get("title");
		musicName.setText(name);
		currentTime.setText("00:00");
		endTime.setText(converttime(Integer.parseInt(musiclist.get(currIndex)
				.get("duration"))));

		if (currIndex >= 0) {
			playList.smoothScrollToPosition(currIndex);
			mSongAdapter.updateColor(currIndex);
		}
		handler.post(updateThread);
	}

	private void previous() {
		if (mode == 0) {
			// Wraps from the first track to the last, e.g. with 5 songs index 0 is set to 5 and
			// then decremented to 4.
			if (currIndex - 1 < 0) {
				currIndex = musiclist.size();
			}
			currIndex--;
		} else if (mode == 1) {
			// Picks an index in [0, size), which may be the current one.
			currIndex = (int) (Math.random() * (musiclist.size()));
		}
		updateState();
	}

	private void next() {
		if (mode == 0) {
			// Wraps from the last index back to 0.
			if (currIndex == musiclist.size() - 1) {
				currIndex = 0;
			} else {
				currIndex++;
			}
		} else if (mode == 1) {
			currIndex = (int) (Math.random() * (musiclist.size()));
		}
		updateState();
	}

	/**
	 * Called by the service's completion listener; in mode 2 the track is not restarted and only
	 * the stop icon is shown.
	 */
	public void playComplete() {
		if (mode == 2) {
			playButton.setBackgroundResource(R.drawable.ic_muisc_stop);
		} else {
			next();
		}
	}
}
