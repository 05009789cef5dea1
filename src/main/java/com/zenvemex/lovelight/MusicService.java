/*
 * Plays audio for MusicFragment through one MediaPlayer and, while a track plays, sends the
 * fragment a four-byte command every 50 ms whose third byte is the waveform's average level. play
 * resets and prepares the player, seeks to the requested second, attaches an equalizer and a
 * waveform Visualizer, then starts the SendHandler loop; pause, stop and onDestroy end that loop
 * through isSendCancel. Positions and durations cross this interface in whole seconds. The
 * fragment must register itself through setMusicFragment before playback, because the completion
 * and send paths call into it.
 */
package com.zenvemex.lovelight;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

@SuppressLint("NewApi")
public class MusicService extends Service {
	private static final String TAG = "color";
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean isPause;
	private Equalizer mEqualizer;
	private Visualizer mVisualizer;
	private static int PLAY_MSG = 1, PAUSE_MSG = 1, STOP_MSG = 1;

	private boolean DEBUG = true;

	private void LOGI(String logMsg) {
		if (DEBUG) {
			Log.v(TAG, logMsg);
		}
	}


	private MusicFragment musicFragment; 
	
	public void setMusicFragment(MusicFragment musicFragment){
		this.musicFragment = musicFragment;
	}
	
	/**
	 * LocalBinder lets clients in the same process get this instance directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		MusicService getService() {
			return MusicService.this;
		}
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Stops the service once its clients have all unbound, even though it was also started.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		stopSelf();
		return super.onUnbind(intent);
	}

	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate");
	}
	/**
	 * A repeated start request stops the track that is playing.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mediaPlayer.isPlaying()) {
			stop();
		}
		Log.v(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	public void onStart(Intent intent, int startid) {
		Log.v(TAG, "onStart");
		super.onStart(intent, startid);
	}

	public int getPlayPosition() {
		if (mediaPlayer != null) {
			// Truncates milliseconds to seconds, e.g. 12999 ms gives 12.
			return mediaPlayer.getCurrentPosition() / 1000;
		}
		return -1;
	}

	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	public int getPlayDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration() / 1000;
		}
		return 0;
	}

	public void seekTo(int pos) {
		try {
			// Converts seconds to milliseconds; failures are printed and swallowed.
			mediaPlayer.seekTo(pos * 1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void play(int pos, String path) {
		try {
			// reset returns the player to its idle state so a new data source can be set whatever
			// state it was in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// pos is in seconds; PreparedListener gets milliseconds and does the seek.
			mediaPlayer.setOnPreparedListener(new PreparedListener(pos * 1000));
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new CompletionListener());

			// Both effects are created only on the first call and reused afterwards.
			if (mEqualizer == null) {

				mEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
			}
			mEqualizer.setEnabled(true);
			short bands = mEqualizer.getNumberOfBands();
			LOGI("bands = " + bands);
			final short minEQLevel = mEqualizer.getBandLevelRange()[0];
			final short maxEQLevel = mEqualizer.getBandLevelRange()[1];

			LOGI("minEQLevel = " + minEQLevel);
			LOGI("maxEQLevel = " + maxEQLevel);

			
			int maxCR = Visualizer.getMaxCaptureRate();

			LOGI("maxCR = " + maxCR);
			if (mVisualizer == null) {
				mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());

			}
			// Each waveform capture is 128 bytes.
			mVisualizer.setCaptureSize(128);

			mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

				public void onWaveFormDataCapture(Visualizer visualizer,
						byte[] bytes, int samplingRate) {

					// Averages the unsigned sample bytes, e.g. 128 samples summing to 16384 give
					// level 128; a level of 0 or 255 leaves workspeed unchanged. Levels above 127
					// become negative Java bytes but keep the same bits.
					int sum = 0, level=0;
					for (int i = 0; i < bytes.length; i++) {
						sum += bytes[i] & 0xFF;
					}
					level = sum/bytes.length;
					if (level>0 && level< 255) {
						workspeed = (byte)level;
					}
				}

				public void onFftDataCapture(Visualizer visualizer,
						byte[] fft, int samplingRate) {
				}
			}, maxCR, true, false);

			mVisualizer.setEnabled(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The send loop starts whether or not the block above succeeded; sleep(0) sends the first
		// tick at once.
		isSendCancel = false;
		mSendHandler.sleep(0);
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPause = true;
		}
		// Sending stops and both effects are disabled even when nothing was playing.
		isSendCancel = true;
		if (mEqualizer != null) {
			mEqualizer.setEnabled(false);
		}
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			try {
				// Preparing again after stop lets the player be started without a reset.
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isSendCancel = true;
		}
	}

	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			isSendCancel = true;
		}
		if (mEqualizer != null) {
			mEqualizer.release();
		}
		if (mVisualizer != null) {
			mVisualizer.release();
		}
	}

	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		private int positon;

		public PreparedListener(int positon) {
			this.positon = positon;
		}


		public void onPrepared(MediaPlayer mp) {
			LOGI("music prepared successfully!");

			// A position of 0 skips the seek, since playback already starts there.
			if (positon > 0) {
				mediaPlayer.seekTo(positon);
			}
		}

	}

	private final class CompletionListener implements MediaPlayer.OnCompletionListener {
		private int positon;

		public CompletionListener() {
		}

		public void onCompletion(MediaPlayer mp) {
			// Forwards the end of a track to the fragment, which picks what plays next.
			musicFragment.playComplete();
		}
	}

	
    /**
     * Starts true, so nothing is sent before the first play.
     */
    private boolean isSendCancel = true;
    private byte workspeed = 0;
	private SendHandler mSendHandler = new SendHandler();
	/**
	 * Only an initial value; run rebuilds the array on every tick so the current workspeed is
	 * used.
	 */
	private byte[] data = new byte[] { 0x70, 0x03, workspeed, 0x01 };

	/**
	 * Each message sends one command and schedules the next in 50 ms; when isSendCancel is true
	 * nothing is rescheduled and the chain ends.
	 */
	class SendHandler extends Handler {

		public void handleMessage(Message msg) {
			if (!isSendCancel) {
				run();
				sleep(50);
			}
		}

		public void sleep(long delayMillis) {
			// Removing the pending tick first keeps at most one in the queue, so repeated play
			// calls do not raise the send rate.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

		public void run() {
			data = new byte[] { 0x70, 0x03, workspeed, 0x01 };
			musicFragment.sendCmd(data);
		}
	}

}
