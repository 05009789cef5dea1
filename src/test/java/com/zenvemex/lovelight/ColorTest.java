/*
 * Robolectric tests for the colour screens: each starts MainActivity with a light connected and
 * checks the eight-byte colour frame last written to it after a wheel touch, a slider change or a
 * swatch tap. ColorFragment2 is hosted directly to test its custom slots, which SharefMgr keeps
 * between fragment instances. A last test uses native graphics to draw a RoundImageView into a
 * bitmap and check its corners.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The colour tab and the custom swatches send their colours to the light. */
@RunWith(RobolectricTestRunner.class)
public class ColorTest {
	/** The placeholder wheel's colour (ic_big_solorwheel) and the hue bar's (slider_bg). */
	private static final int WHEEL = 0xFF40C0A0;
	private static final int SLIDER = 0xFF2060E0;

	/**
	 * A fresh activity and a connected light for every test.
	 */
	private MainActivity main;
	private BluetoothGatt light;

	@Before
	public void setUp() throws Exception {
		main = TestApp.startMain().get();
		light = TestApp.connectLight(main);
	}

	/**
	 * A colour frame: 'p' (0x70), four fixed bytes, then red, green and blue, with values above
	 * 127 wrapping to negative bytes in the cast.
	 */
	private static byte[] frame(int r, int g, int b) {
		return new byte[] {'p', 0, 0, 1, 0, (byte) r, (byte) g, (byte) b};
	}

	private static byte[] frame(int color) {
		return frame(Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Only a down event is sent, at coordinates relative to the view.
	 */
	private static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * Adds a new ColorFragment2 to the tab content and runs the transaction and pending work at
	 * once, so its views exist on return.
	 */
	private ColorFragment2 hostColorFragment2() {
		ColorFragment2 fragment = new ColorFragment2();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.tabcontent, fragment).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		TestApp.idle();
		return fragment;
	}

	@Test
	public void wheelBrightnessAndHueBarSendTheirColour() {
		// The wheel sends the colour under the touch, which here is WHEEL.
		touch(main.findViewById(R.id.colorDisk), 200, 100);
		assertArrayEquals(frame(WHEEL), TestApp.lastFrame(light));

		((SeekBar) main.findViewById(R.id.seekbar)).setProgress(50);
		// Progress 50 halves each channel of WHEEL: 0x40, 0xC0 and 0xA0 become 0x20, 0x60 and
		// 0x50.
		assertArrayEquals("the last colour at half", frame(0x20, 0x60, 0x50), TestApp.lastFrame(light));

		SeekBar hue = (SeekBar) main.findViewById(R.id.seekbar2);
		// The bar's middle gives SLIDER, still halved by the brightness left at 50.
		hue.setProgress(512);
		assertArrayEquals(frame(Color.red(SLIDER) / 2, Color.green(SLIDER) / 2, Color.blue(SLIDER) / 2),
				TestApp.lastFrame(light));
		hue.setProgress(1023);
		// 255 halved in integers is 127.
		assertArrayEquals("the bar's end is red", frame(127, 0, 0), TestApp.lastFrame(light));
		hue.setProgress(0);
		assertArrayEquals("so is its start", frame(127, 0, 0), TestApp.lastFrame(light));
	}

	@Test
	public void wheelKeepsItsCursorInsideTheWheel() {
		View wheel = main.findViewById(R.id.colorDisk);
		touch(wheel, 0, 0);
		assertArrayEquals("a corner outside the round wheel still picks from it", frame(WHEEL), TestApp.lastFrame(light));
		// (-100, 900) is outside the view altogether and is still drawn back onto the wheel.
		touch(wheel, -100, 900);
		assertArrayEquals(frame(WHEEL), TestApp.lastFrame(light));
	}

	@Test
	public void swatchSendsItsClassicColourAndShowsOnlyItsMark() {
		// Swatch 8 sends pure red and shows its own check mark.
		main.findViewById(R.id.img_color8).performClick();
		assertArrayEquals(frame(255, 0, 0), TestApp.lastFrame(light));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ic_hook8).getVisibility());
		main.findViewById(R.id.img_color13).performClick();
		// Swatch 13 sends 0x80, 0, 0xFF, and selecting it hides swatch 8's mark.
		assertArrayEquals(frame(0x80, 0, 0xff), TestApp.lastFrame(light));
		assertEquals(View.GONE, main.findViewById(R.id.ic_hook8).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ic_hook13).getVisibility());

		touch(main.findViewById(R.id.colorDisk), 200, 200);
		assertEquals("a wheel pick hides the marks", View.GONE, main.findViewById(R.id.ic_hook13).getVisibility());
	}

	@Test
	public void customSlotsKeepTheWheelsColourAcrossStartsAndTheBarDarkensIt() {
		View view = hostColorFragment2().getView();
		// Tapping slot 1 selects it, so the next wheel pick is stored in it.
		view.findViewById(R.id.img_color1).performClick();
		assertArrayEquals("slot 1 starts red", frame(255, 0, 0), TestApp.lastFrame(light));
		touch(view.findViewById(R.id.colorDisk), 200, 100);
		assertArrayEquals(frame(WHEEL), TestApp.lastFrame(light));
		// The slot's background is repainted with the picked colour.
		assertEquals("slot 1 shows its new colour", WHEEL,
				((ColorDrawable) view.findViewById(R.id.img_color1).getBackground()).getColor());

		view.findViewById(R.id.img_color7).performClick();
		assertArrayEquals("slot 7 keeps its yellow", frame(255, 255, 0), TestApp.lastFrame(light));
		touch(view.findViewById(R.id.colorDisk), 200, 100);
		// The wheel touch after selecting slot 7 leaves its saved colour yellow.
		assertEquals(Color.YELLOW, SharefMgr.getColor(main, R.id.img_color7));

		((SeekBar) view.findViewById(R.id.seekbar)).setProgress(50);
		assertArrayEquals("cover alpha 128 darkens each channel", frame(32, 96, 80), TestApp.lastFrame(light));

		// A new fragment instance reads the slots back from SharefMgr.
		View restarted = hostColorFragment2().getView();
		restarted.findViewById(R.id.img_color1).performClick();
		assertArrayEquals("slot 1 kept the wheel's colour", frame(WHEEL), TestApp.lastFrame(light));
	}

	@Test
	public void unsetSlotsTakeAndKeepTheirDefaults() {
		// -1 means slot 2 has no saved colour yet.
		assertEquals(-1, SharefMgr.getColor(main, R.id.img_color2));
		// Slot 3 gets a colour before hosting, to check that defaults do not overwrite it.
		SharefMgr.setColor(main, R.id.img_color3, Color.BLACK);
		hostColorFragment2();
		// Hosting the fragment stores each unset slot's default.
		assertEquals(Color.GREEN, SharefMgr.getColor(main, R.id.img_color2));
		assertEquals(Color.BLACK, SharefMgr.getColor(main, R.id.img_color3));
		assertEquals(Color.BLUE, SharefMgr.getColor(main, R.id.img_color12));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roundImageViewDrawsRoundedCorners() {
		RoundImageView swatch = new RoundImageView(main);
		swatch.setBackgroundColor(Color.RED);
		// Radius 10 on a 40-pixel square.
		swatch.setRectAdius(10);
		swatch.layout(0, 0, 40, 40);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		swatch.draw(new Canvas(bitmap));
		// The corner pixel lies outside the 10-pixel arc and stays unpainted.
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
		assertEquals(Color.RED, bitmap.getPixel(20, 20));
		// The middle of the top edge is 20 pixels from each corner, past the curve, so it is
		// painted.
		assertEquals(Color.RED, bitmap.getPixel(20, 0));
	}
}
