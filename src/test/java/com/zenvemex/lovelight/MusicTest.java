/*
 * Fills Robolectric's media store and MediaPlayer shadow with fake songs, starts MainActivity with
 * a fake light, opens tab 1 and drives the music screen through its list, buttons, seek bar and
 * play-mode button. Assertions read the shown title, times and icons, the static
 * MusicFragment.mMusicService, and the last frame written to the light. Time moves only through
 * TestApp.idleFor, so bar progress, song ends and the 50 ms level frames all advance when a test
 * says so. openMusicTab inserts the songs before startMain.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The music tab plays the phone's MP3s and MusicService sends their level to the light. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private MainActivity main;
	private BluetoothGatt light;

	/** Adds a song to the media store (which names its path from the file name) and to the player. */
	private static void song(String title, String fileName, int seconds, int isMusic) {
		// The store derives DATA from DISPLAY_NAME, so the path is read back by query and
		// registered with ShadowMediaPlayer under the same duration; IS_MUSIC 0 marks a non-music
		// entry.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, "Band");
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Audio.Media.SIZE, 1000);
		values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
		values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
		Uri uri = TestApp.app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		Cursor cursor = TestApp.app().getContentResolver().query(uri,
				new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
		cursor.moveToFirst();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
				new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		cursor.close();
	}

	private void openMusicTab(boolean withSongs) throws Exception {
		if (withSongs) {
			// Five entries, of which three are expected in the list: memo.amr is not MP3 and
			// ring.mp3 has IS_MUSIC 0.
			song("Alpha", "alpha.mp3", 125, 1);
			song("Beta", "beta.mp3", 61, 1);
			song("Memo", "memo.amr", 30, 1);
			song("Ringtone", "ring.mp3", 3, 0);
			song("Gamma", "gamma.mp3", 3725, 1);
		}
		main = TestApp.startMain().get();
		light = TestApp.connectLight(main);
		TestApp.showTab(main, 1);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private SeekBar bar() {
		return (SeekBar) main.findViewById(R.id.seekbar_play);
	}

	private void tapSong(int position) {
		ListView list = (ListView) main.findViewById(R.id.play_list);
		// The row view is built afresh and clicked at the same position, so the tab's item
		// listener sees that index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		TestApp.idle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		TestApp.idle();
	}

	private int icon(int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private int image(int id) {
		return shadowOf(((android.widget.ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/**
	 * Down, move and up at mid height, 50 ms apart, as a finger dragging from fromX to toX.
	 */
	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void listsOnlyMp3MusicAndWithNoneAsksForSongs() throws Exception {
		openMusicTab(false);
		// With no songs the tab toasts add_song, the list is empty, and prev and next leave the
		// title empty.
		assertEquals(main.getString(R.string.add_song), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) main.findViewById(R.id.play_list)).getAdapter().getCount());
		click(R.id.img_play_prev);
		click(R.id.img_play_next);
		assertEquals("nothing to step to", "", text(R.id.tx_music_name));
	}

	@Test
	public void controlsWaitForTheService() throws Exception {
		openMusicTab(true);
		// Clearing the static service makes prev, next and a drag do nothing, so the first song's
		// title stays.
		MusicFragment.mMusicService = null;
		click(R.id.img_play_prev);
		click(R.id.img_play_next);
		drag(bar(), bar().getWidth() / 4f, bar().getWidth() / 2f);
		assertEquals("Alpha", text(R.id.tx_music_name));
	}

	@Test
	public void tappedSongPlaysAndTheBarFollowsAndSeeks() throws Exception {
		openMusicTab(true);
		ListView list = (ListView) main.findViewById(R.id.play_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alpha", text(R.id.tx_music_name));
		// Before any tap the first listed song is shown: 125 s renders as 02:05.
		assertEquals("02:05", text(R.id.tx_endtime));

		tapSong(1);
		assertTrue(MusicFragment.mMusicService.isPlaying());
		assertEquals("Beta", text(R.id.tx_music_name));
		assertEquals("01:01", text(R.id.tx_endtime));
		// The bar counts in seconds: max 61 for a 61 s song and progress 3 after 3000 ms; ic_play
		// is the icon while playing.
		assertEquals(61, bar().getMax());
		assertEquals(R.drawable.ic_play, icon(R.id.img_play));

		TestApp.idleFor(3000);
		assertEquals(3, bar().getProgress());
		assertEquals("00:03", text(R.id.tx_statrtime));

		// Dragging from a quarter to half width seeks past 20 of 61 s, and the service's position,
		// in the same unit, matches the bar.
		drag(bar(), bar().getWidth() / 4f, bar().getWidth() / 2f);
		TestApp.idle();
		assertTrue(bar().getProgress() > 20);
		assertEquals(bar().getProgress(), MusicFragment.mMusicService.getPlayPosition());

		tapSong(2);
		// 3725 s is 62 min 5 s, yet the end time reads 59:05, capped at 59 minutes.
		assertEquals("minutes stop at 59", "59:05", text(R.id.tx_endtime));

		// Leaving and returning to the tab keeps three rows and restores the current song's title,
		// length and bar max.
		TestApp.showTab(main, 2);
		TestApp.showTab(main, 1);
		assertEquals("back on the tab, each song once", 3,
				((ListView) main.findViewById(R.id.play_list)).getAdapter().getCount());
		assertEquals("Gamma", text(R.id.tx_music_name));
		assertEquals("and its length", "59:05", text(R.id.tx_endtime));
		assertEquals(3725, bar().getMax());
	}

	@Test
	public void playPauseAndModesMoveThroughTheList() throws Exception {
		openMusicTab(true);
		tapSong(0);
		// Play toggles pause: ic_muisc_stop while paused, ic_play while playing.
		click(R.id.img_play);
		assertFalse(MusicFragment.mMusicService.isPlaying());
		assertEquals(R.drawable.ic_muisc_stop, icon(R.id.img_play));
		click(R.id.img_play);
		assertTrue(MusicFragment.mMusicService.isPlaying());
		assertEquals(R.drawable.ic_play, icon(R.id.img_play));

		click(R.id.img_play_prev);
		// In sequence mode, previous from the first row wraps to the last (Gamma) and next from
		// the last wraps to the first.
		assertEquals("previous wraps to the last", "Gamma", text(R.id.tx_music_name));
		click(R.id.img_play_next);
		assertEquals("next wraps to the first", "Alpha", text(R.id.tx_music_name));
		click(R.id.img_play_next);
		assertEquals("Beta", text(R.id.tx_music_name));

		// The mode button cycles sequence, random, repeat-one and back to sequence; in random,
		// next only lands on the three listed songs.
		click(R.id.img_music_mod);
		assertEquals(R.drawable.ic_random, image(R.id.img_music_mod));
		for (int i = 0; i < 5; i++) {
			click(R.id.img_play_next);
			assertTrue(Arrays.asList("Alpha", "Beta", "Gamma").contains(text(R.id.tx_music_name)));
		}
		click(R.id.img_music_mod);
		assertEquals(R.drawable.ic_playone, image(R.id.img_music_mod));
		String one = text(R.id.tx_music_name);
		click(R.id.img_play_next);
		click(R.id.img_play_prev);
		assertEquals("repeat-one keeps the song", one, text(R.id.tx_music_name));
		click(R.id.img_music_mod);
		assertEquals(R.drawable.ic_playsequence, image(R.id.img_music_mod));
	}

	@Test
	public void finishedSongPlaysTheNextOrStopsInRepeatOne() throws Exception {
		openMusicTab(true);
		tapSong(1);
		// Beta lasts 61 s, so after 62 s it has ended and sequence mode has moved on to the next
		// row, Gamma, still playing.
		TestApp.idleFor(62000);
		assertEquals("Gamma", text(R.id.tx_music_name));
		assertTrue(MusicFragment.mMusicService.isPlaying());

		// Two mode clicks reach repeat-one; there an ended song stays shown, playback stops and
		// the icon turns to ic_muisc_stop.
		click(R.id.img_music_mod);
		click(R.id.img_music_mod);
		tapSong(1);
		TestApp.idleFor(62000);
		assertEquals("Beta", text(R.id.tx_music_name));
		assertFalse(MusicFragment.mMusicService.isPlaying());
		assertEquals(R.drawable.ic_muisc_stop, icon(R.id.img_play));
	}

	@Test
	public void playingSendsTheWaveformLevelEvery50msUntilPaused() throws Exception {
		openMusicTab(true);
		tapSong(0);
		// mVisualizer is private to the service; its shadow lets the test supply the waveform.
		ShadowVisualizer visualizer = shadowOf((Visualizer) field(MusicFragment.mMusicService, "mVisualizer"));
		// A one-element array so the anonymous source reads the level the test changes later.
		final byte[] level = {(byte) 130};
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				Arrays.fill(waveform, level[0]);
				return Visualizer.SUCCESS;
			}
		});
		visualizer.triggerDataCapture();
		TestApp.idleFor(50);
		// A constant waveform of 130 leads to the frame {0x70, 0x03, level, 0x01} within 50 ms,
		// and a level of 40 gives 40 in the same place.
		assertArrayEquals(new byte[] {0x70, 0x03, (byte) 130, 0x01}, TestApp.lastFrame(light));

		level[0] = 40;
		visualizer.triggerDataCapture();
		TestApp.idleFor(50);
		assertArrayEquals(new byte[] {0x70, 0x03, 40, 0x01}, TestApp.lastFrame(light));

		// After pausing, a marker is written directly; any level frame sent in the next 200 ms
		// would replace it as the last frame.
		click(R.id.img_play);
		byte[] marker = {0x70, 0x03, 9, 0x01};
		main.writeCmd(marker);
		TestApp.idleFor(200);
		assertArrayEquals("paused: no more frames", marker, TestApp.lastFrame(light));
	}
}
