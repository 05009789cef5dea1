/*
 * Drives the rhythm tab of a running app that is connected to a simulated light, and checks what
 * reaches the light. setUp resets the shadow microphone's static state, starts the app, connects
 * the light and pauses the choreographer. Each test then switches to tab 3, sets a peak through
 * frameAfterPeak and compares the bytes last written to the light. Where nothing should be sent, a
 * test first writes a three-byte marker through writeCmd and expects it to still be the last
 * frame. The last test mounts RhyFragment directly to check that clicking the centre image toggles
 * the ripple.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.media.MediaRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The rhythm tab turns the microphone's peaks into the light's speed; the ripple screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RhythmTest.Microphone.class)
public class RhythmTest {

	/**
	 * Robolectric's recorder always hears silence and never fails; this microphone reports the peak a
	 * test sets and, as on a phone, fails to start while another app holds it and fails to stop
	 * unless recording.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static because Robolectric creates the shadow for each recorder itself. Tests reach it
		 * only through these fields, which setUp resets because they outlive a test.
		 */
		static int peak;
		static boolean busy;
		/**
		 * The last recorder whose start succeeded. It stays null when start throws, which
		 * busyMicrophoneSendsNothingAndTheTabStillCloses relies on.
		 */
		static Microphone started;

		@Implementation
		protected int getMaxAmplitude() {
			return peak;
		}

		@Override
		@Implementation
		protected void start() {
			// Throwing before super.start leaves the recorder out of the recording state, so a
			// later stop on it also throws.
			if (busy) {
				throw new RuntimeException("start failed.");
			}
			super.start();
			started = this;
		}

		@Override
		@Implementation
		protected void stop() {
			// Makes any stop on a recorder that was never started, or was already stopped, fail
			// the test unless the app handles it.
			if (getState() != STATE_RECORDING) {
				throw new IllegalStateException();
			}
			super.stop();
		}
	}

	private MainActivity main;
	private BluetoothGatt light;

	@Before
	public void setUp() throws Exception {
		// Reset first so that a peak, busy flag or recorder left by an earlier test does not leak
		// into this app's start.
		Microphone.peak = 0;
		Microphone.busy = false;
		Microphone.started = null;
		main = TestApp.startMain().get();
		light = TestApp.connectLight(main);
		// The waves pulse forever: frames run only as the clock moves, or idle() would never end.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Sets the peak the microphone will report, lets 50 ms of clock pass for the app to sample it
	 * and write, and returns the bytes the light last received.
	 */
	private byte[] frameAfterPeak(int peak) {
		Microphone.peak = peak;
		TestApp.idleFor(50);
		return TestApp.lastFrame(light);
	}

	@Test
	public void microphonePeaksDriveTheSpeedUntilTheTabIsLeft() {
		TestApp.showTab(main, 3);
		assertNotNull(Microphone.started);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.started.getState());
		assertEquals(MediaRecorder.AudioSource.DEFAULT, Microphone.started.getAudioSource());
		// At the loudest 16-bit peak, 32767, the third byte carries 110.
		assertArrayEquals(new byte[] {0x70, 0x03, 110, 0x01}, frameAfterPeak(32767));

		TestApp.showTab(main, 0);
		// Leaving the tab releases the recorder rather than only stopping it. The marker check
		// then shows that no further samples are sent, even with a loud peak set.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.started.getState());
		byte[] marker = {1, 2, 3};
		main.writeCmd(marker);
		assertArrayEquals("sampling ended", marker, frameAfterPeak(20000));
	}

	@Test
	public void busyMicrophoneSendsNothingAndTheTabStillCloses() {
		Microphone.busy = true;
		byte[] marker = {1, 2, 3};
		main.writeCmd(marker);
		// start throws here. The marker proves that no frame went out, and closing the tab
		// afterwards must not fail.
		TestApp.showTab(main, 3);
		assertArrayEquals(marker, frameAfterPeak(32767));
		TestApp.showTab(main, 0);
		assertNull(Microphone.started);
	}

	@Test
	public void peakToSpeedRuleDropsSilence() {
		TestApp.showTab(main, 3);
		byte[] marker = {1, 2, 3};
		main.writeCmd(marker);
		assertArrayEquals("no peak", marker, frameAfterPeak(0));
		assertArrayEquals("under 1200 is silence", marker, frameAfterPeak(1199));
		assertArrayEquals("64 * log10(1200 / 600) = 19", new byte[] {0x70, 0x03, 19, 0x01}, frameAfterPeak(1200));
		// 64 * log10(12000 / 600) = 64 * 1.301 = 83.3, which is sent as 83.
		assertArrayEquals(new byte[] {0x70, 0x03, 83, 0x01}, frameAfterPeak(12000));
	}

	@Test
	public void wavesPulseOneSecondApart() {
		TestApp.showTab(main, 3);
		assertNotNull(main.findViewById(R.id.wave1).getAnimation());
		assertNull(main.findViewById(R.id.wave2).getAnimation());
		// The waves start one second apart: wave1 at once, wave2 after 1000 ms, wave3 after 2000
		// ms.
		TestApp.idleFor(1000);
		assertNotNull(main.findViewById(R.id.wave2).getAnimation());
		assertNull(main.findViewById(R.id.wave3).getAnimation());
		TestApp.idleFor(1000);
		assertNotNull(main.findViewById(R.id.wave3).getAnimation());
	}

	@Test
	public void centreImageStartsAndStopsTheRipple() {
		// Added straight into the tab content rather than through the tab host, so the ripple is
		// checked apart from the microphone.
		RhyFragment fragment = new RhyFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.tabcontent, fragment).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		RippleLayout ripple = (RippleLayout) fragment.getView().findViewById(R.id.ripple_layout);
		assertFalse(ripple.isRippleAnimationRunning());
		fragment.getView().findViewById(R.id.centerImage).performClick();
		assertTrue(ripple.isRippleAnimationRunning());
		fragment.getView().findViewById(R.id.centerImage).performClick();
		assertFalse(ripple.isRippleAnimationRunning());
	}
}
