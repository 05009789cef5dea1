/*
 * Checks the bytes MainActivity writes to a connected light as the mode tab's pickers and speed
 * bar change, and how the default-mode row follows values the light reports. Each test starts
 * MainActivity with a fake light through TestApp, opens tab 2, moves one control, then compares
 * TestApp.lastFrame with a frame built by frame and rgb. pick turns a NumberPicker through its
 * private setter with notification on, so the tab reacts as it would to a finger.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The mode tab's pickers send the 16-byte 0x70 frame and the default mode. */
@RunWith(RobolectricTestRunner.class)
public class ModeTest {
	/**
	 * Positions on the work-mode wheel, not the mode byte sent: strobe is sent as 6, hopping as 7
	 * and gradual as 2.
	 */
	private static final int WORKMODE_STROBE = 1, WORKMODE_HOPPING = 2, WORKMODE_GRADUAL = 3;

	private MainActivity main;
	private BluetoothGatt light;

	@Before
	public void setUp() throws Exception {
		main = TestApp.startMain().get();
		light = TestApp.connectLight(main);
	}

	/**
	 * Layout of the 0x70 frame: byte 1 mode, byte 2 speed, byte 3 state, then three 4-byte colour
	 * slots at offsets 4, 8 and 12. Each slot array needs at least 4 bytes or arraycopy throws.
	 */
	private static byte[] frame(int mode, int speed, int state, byte[] c1, byte[] c2, byte[] c3) {
		byte[] f = new byte[16];
		f[0] = 0x70;
		f[1] = (byte) mode;
		f[2] = (byte) speed;
		f[3] = (byte) state;
		System.arraycopy(c1, 0, f, 4, 4);
		System.arraycopy(c2, 0, f, 8, 4);
		System.arraycopy(c3, 0, f, 12, 4);
		return f;
	}

	/**
	 * One colour slot: a leading 0, then red, green and blue; values above 127 wrap to negative
	 * bytes, so 0xff is stored as -1.
	 */
	private static byte[] rgb(int r, int g, int b) {
		return new byte[] {0, (byte) r, (byte) g, (byte) b};
	}

	/**
	 * The all-zero slot the tab sends before any colour is chosen.
	 */
	private static final byte[] NONE = rgb(0, 0, 0);

	/** Turns the picker as a finger does: the value changes and its listener is told. */
	private void pick(int id, int value) throws Exception {
		// setValueInternal is private, and passing true makes it call the OnValueChangeListener,
		// which the public setValue does not.
		Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		m.setAccessible(true);
		m.invoke(main.findViewById(id), value, true);
		TestApp.idle();
	}

	private NumberPicker picker(int id) {
		return (NumberPicker) main.findViewById(id);
	}

	@Test
	public void workModeColourAndSpeedSendTheFrame() throws Exception {
		TestApp.showTab(main, 2);
		// Opening the tab alone sends the defaults: mode 5, speed 9, state 7 and empty slots.
		assertArrayEquals("opening the tab", frame(5, 9, 7, NONE, NONE, NONE), TestApp.lastFrame(light));

		pick(R.id.workmode, WORKMODE_STROBE);
		// Strobe gives mode byte 6 and a new bar range whose speed byte reads 20 at progress 0,
		// and the colour wheel grows to 15 entries.
		assertArrayEquals("the bar's new range resets the speed to 20 - 0",
				frame(6, 20, 7, NONE, NONE, NONE), TestApp.lastFrame(light));
		assertEquals(14, picker(R.id.color).getMaxValue());
		assertEquals(main.getString(R.string.rbp), picker(R.id.color).getDisplayedValues()[4]);

		pick(R.id.color, 4);
		assertArrayEquals(frame(6, 20, 3, rgb(0xff, 0, 0), rgb(0, 0, 0xff), rgb(0x80, 0, 0xff)),
				TestApp.lastFrame(light));

		((SeekBar) main.findViewById(R.id.lightstate)).setProgress(5);
		// Progress 5 yields speed 15, that is 20 - 5.
		assertArrayEquals(frame(6, 15, 3, rgb(0xff, 0, 0), rgb(0, 0, 0xff), rgb(0x80, 0, 0xff)),
				TestApp.lastFrame(light));

		// Gradual sends mode 2 with state 7 and speed still 15, shrinks the colour wheel to one
		// entry and sets the bar max to 19, while the slots keep the strobe colours.
		pick(R.id.workmode, WORKMODE_GRADUAL);
		assertEquals(0, picker(R.id.color).getMaxValue());
		assertEquals(0, picker(R.id.color).getValue());
		assertEquals(19, ((SeekBar) main.findViewById(R.id.lightstate)).getMax());
		assertArrayEquals("colour slots keep their last values",
				frame(2, 15, 7, rgb(0xff, 0, 0), rgb(0, 0, 0xff), rgb(0x80, 0, 0xff)), TestApp.lastFrame(light));
	}

	@Test
	public void coloursMapToLightStateAndSlotsPerMode() throws Exception {
		TestApp.showTab(main, 2);
		// State counts the colours in use: red, green and blue fill all three slots with state 3,
		// while orange rewrites only slot one with state 1 and the rest keep their old values.
		pick(R.id.color, 1);
		assertArrayEquals("breathe: red + green + blue",
				frame(5, 9, 3, rgb(0xff, 0, 0), rgb(0, 0xff, 0), rgb(0, 0, 0xff)), TestApp.lastFrame(light));
		pick(R.id.color, 6);
		assertArrayEquals("breathe: orange",
				frame(5, 9, 1, rgb(0xff, 0x80, 0), rgb(0, 0xff, 0), rgb(0, 0, 0xff)), TestApp.lastFrame(light));

		// Hopping sends mode byte 7; colour 4 there is blue plus green, so state 2 and only the
		// first two slots change.
		pick(R.id.workmode, WORKMODE_HOPPING);
		pick(R.id.color, 4);
		assertArrayEquals("hopping: blue + green",
				frame(7, 9, 2, rgb(0, 0, 0xff), rgb(0, 0xff, 0), rgb(0, 0, 0xff)), TestApp.lastFrame(light));

		pick(R.id.workmode, WORKMODE_STROBE);
		pick(R.id.color, 14);
		assertArrayEquals("strobe: white",
				frame(6, 20, 1, rgb(0xff, 0xff, 0xff), rgb(0, 0xff, 0), rgb(0, 0, 0xff)), TestApp.lastFrame(light));
		pick(R.id.color, 1);
		assertArrayEquals("strobe: red + blue",
				frame(6, 20, 2, rgb(0xff, 0, 0), rgb(0, 0, 0xff), rgb(0, 0, 0xff)), TestApp.lastFrame(light));
	}

	@Test
	public void defaultModeRowFollowsTheLightBeforeOrAfterTheTabOpens() throws Exception {
		// The light reports 0x71 before the tab exists, yet on opening the row is VISIBLE, the
		// picker reads 4 and the last frame written is {0x71, 4}.
		TestApp.lightNotifies(light, new byte[] {0x71, 4});
		TestApp.showTab(main, 2);
		View row = main.findViewById(R.id.modelayout);
		assertEquals("reported before the tab opened", View.VISIBLE, row.getVisibility());
		assertEquals(4, picker(R.id.defaultmode).getValue());
		assertArrayEquals(new byte[] {0x71, 4}, TestApp.lastFrame(light));

		// Picking 6 writes {0x71, 6}; a later report of 2 moves the picker and is written again.
		pick(R.id.defaultmode, 6);
		assertArrayEquals(new byte[] {0x71, 6}, TestApp.lastFrame(light));

		TestApp.lightNotifies(light, new byte[] {0x71, 2});
		assertEquals(2, picker(R.id.defaultmode).getValue());
		assertArrayEquals(new byte[] {0x71, 2}, TestApp.lastFrame(light));
	}

	@Test
	public void defaultModeBoundsAreZeroToTen() throws Exception {
		TestApp.showTab(main, 2);
		View row = main.findViewById(R.id.modelayout);
		TestApp.lightNotifies(light, new byte[] {0x71, 0});
		assertEquals(View.VISIBLE, row.getVisibility());
		assertArrayEquals(new byte[] {0x71, 0}, TestApp.lastFrame(light));
		TestApp.lightNotifies(light, new byte[] {0x71, 10});
		assertArrayEquals(new byte[] {0x71, 10}, TestApp.lastFrame(light));
		// 0 and 10 are both accepted, but 11 and -1 leave the last frame at {0x71, 10}.
		TestApp.lightNotifies(light, new byte[] {0x71, 11});
		assertArrayEquals("11 is not passed on", new byte[] {0x71, 10}, TestApp.lastFrame(light));
		TestApp.lightNotifies(light, new byte[] {0x71, -1});
		assertArrayEquals(new byte[] {0x71, 10}, TestApp.lastFrame(light));
	}
}
