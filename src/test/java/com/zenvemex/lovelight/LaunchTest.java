/*
 * Starts MainActivity through TestApp on a fixed 360x640 dp xhdpi screen with native graphics,
 * then checks the four tabs, which tab title is green and the init toast from the service. It
 * switches tabs to see the green highlight move, returns to the first tab, and finally draws the
 * whole window into a PNG under target/ and prints its path.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** The start: the launcher intent opens the splash, which opens MainActivity with its four tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherOpensMainScreenWithFourTabsAndBoundService() throws Exception {
		ActivityController<MainActivity> controller = TestApp.startMain();
		MainActivity main = controller.get();

		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// mtabViews is private in MainActivity, so reflection reads the tab views in the order
		// they were added.
		Field f = MainActivity.class.getDeclaredField("mtabViews");
		f.setAccessible(true);
		ArrayList<View> tabs = (ArrayList<View>) f.get(main);
		assertEquals(4, tabs.size());
		StringBuilder shown = new StringBuilder("Main screen tabs:");
		for (View tab : tabs) {
			TextView title = (TextView) tab.findViewById(R.id.text_view);
			shown.append(" [").append(title.getText())
					.append(title.getCurrentTextColor() == Color.GREEN ? " (selected)" : "").append("]");
		}
		System.out.println(shown);
		System.out.println("Current tab: " + tabHost.getCurrentTabTag());
		// The first tab, tagged "Colour", starts selected, shown by its green title.
		assertEquals("Colour", tabHost.getCurrentTabTag());
		assertEquals(Color.GREEN, ((TextView) tabs.get(0).findViewById(R.id.text_view)).getCurrentTextColor());
		// BluetoothLeService answered init (code 1).
		assertEquals("MESSAGE_INIT_SUCCESS", ShadowToast.getTextOfLatestToast());

		tabHost.setCurrentTab(2);
		TestApp.idle();
		// Selecting index 2 turns that title green and the first one back to white.
		assertEquals(Color.GREEN, ((TextView) tabs.get(2).findViewById(R.id.text_view)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) tabs.get(0).findViewById(R.id.text_view)).getCurrentTextColor());
		tabHost.setCurrentTab(0);
		TestApp.idle();

		// The decor view has a size only because setup laid it out on the configured screen; a
		// width or height of 0 would make createBitmap throw.
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
		// A non-empty file shows that compress wrote the image.
		assertTrue(png.length() > 0);
	}
}
