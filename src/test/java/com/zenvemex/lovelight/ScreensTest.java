/*
 * Exercises the scanner dialog and the plain EmptyActivity and EmptySaveActivity screens under
 * Robolectric. setUp turns the shadow Bluetooth adapter on. showScanner hosts a ScannerFragment in
 * an EmptyActivity and returns its dialog, and seen feeds LE scan results through the adapter's
 * registered callback so the tests can read the rows the list adapter builds. The scanner tests
 * cover deduplication, refresh throttling, selection and the Cancel/Scan button. The last test
 * covers current-activity tracking, connection toasts and the close, back and save buttons.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvemex.lovelight.fragment.ScannerFragment;
import com.zenvemex.lovelight.utils.BlueSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The scanner dialog and the base screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	/**
	 * Devices are looked up by address, so two calls with the same address stand for one device. A
	 * null name is passed through to exercise the unknown-device label.
	 */
	private BluetoothDevice device(String addr, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(addr);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * Hands one sighting, with an empty advertisement, to the scanner's single LE scan callback.
	 * It then drains the main looper so the list is updated before the test reads it.
	 */
	private void seen(BluetoothDevice device, int rssi) {
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, rssi, new byte[0]);
		TestApp.idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The one-element array lets the anonymous listener hand the chosen device back to the test.
	 */
	private Dialog showScanner(final BluetoothDevice[] selected) {
		EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		ScannerFragment scanner = ScannerFragment.getInstance(activity);
		scanner.registerListen(new ScannerFragment.OnDeviceSelectedListener() {
			@Override
			public void onDeviceSelected(BluetoothDevice device) {
				selected[0] = device;
			}
		});
		scanner.show(activity.getSupportFragmentManager(), "scanner");
		// Runs the show transaction now so that getDialog returns the created dialog instead of
		// null.
		activity.getSupportFragmentManager().executePendingTransactions();
		TestApp.idle();
		return scanner.getDialog();
	}

	@Test
	public void scannerListsDevicesAndHandsOnTheTappedOne() {
		BluetoothDevice[] selected = new BluetoothDevice[1];
		Dialog dialog = showScanner(selected);
		BluetoothDevice light = device("AA:BB:CC:DD:EE:01", "Light");
		seen(light, -60);
		seen(light, -61);
		// The light's second sighting at -61 adds no row, and the nameless device makes the second
		// row.
		seen(device("AA:BB:CC:DD:EE:02", null), -80);
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Light", text(row, R.id.name));
		assertEquals("AA:BB:CC:DD:EE:01", text(row, R.id.address));
		// The row keeps the first reading, -60, because a single repeat is below the refresh
		// threshold tested below.
		assertEquals("-60", text(row, R.id.rssi_text));
		assertEquals("unknown device", text(list.getAdapter().getView(1, null, list), R.id.name));

		// Tapping the row passes the device to the listener, dismisses the dialog and stops the
		// scan.
		list.performItemClick(row, 0, 0);
		TestApp.idle();
		assertSame(light, selected[0]);
		assertFalse(dialog.isShowing());
		assertTrue("the scan stopped", shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void repeatedDeviceRefreshesOnlyOnEverySixthSighting() {
		Dialog dialog = showScanner(new BluetoothDevice[1]);
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		BluetoothDevice light = device("AA:BB:CC:DD:EE:01", "Light");
		seen(light, -60);
		// Sightings two to six, all at -70, leave the row showing -60.
		for (int i = 0; i < 5; i++) {
			seen(light, -70);
		}
		assertEquals("-60", text(list.getAdapter().getView(0, null, list), R.id.rssi_text));
		// The seventh sighting, which is the sixth repeat, shows -70 and still yields a single
		// row.
		seen(light, -70);
		assertEquals("-70", text(list.getAdapter().getView(0, null, list), R.id.rssi_text));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void buttonCancelsWhileScanningAndRescansAfterAStop() {
		Dialog dialog = showScanner(new BluetoothDevice[1]);
		Button button = (Button) dialog.findViewById(R.id.action_cancel);
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		assertEquals("Cancel", button.getText().toString());
		seen(device("AA:BB:CC:DD:EE:01", "Light"), -60);

		// The scan stops by itself after SCAN_DURATION; frames are spaced out so the spinner keeps up.
		ShadowChoreographer.setPaused(true);
		// With one-hour frames, the 100,000,000 ms advance (about 27.8 hours) runs only about 27
		// frames.
		ShadowChoreographer.setFrameDelay(Duration.ofHours(1));
		TestApp.idleFor(100000000);
		// After the automatic stop, the button offers a new scan and the scan callback is
		// unregistered.
		assertEquals("Scan", button.getText().toString());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// Clicking Scan clears the list and registers a new callback. Clicking again while the
		// scan runs cancels it and dismisses the dialog.
		button.performClick();
		assertEquals("Cancel", button.getText().toString());
		assertEquals("a rescan starts from an empty list", 0, list.getAdapter().getCount());
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		button.performClick();
		TestApp.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptyScreensCloseSaveAndToastConnectionChanges() {
		ActivityController<EmptyActivity> empty = Robolectric.buildActivity(EmptyActivity.class).setup();
		// The application tracks the resumed screen as its current activity, and connection
		// changes are toasted on it.
		assertSame(empty.get(), MyApplication.getInstance().getCurrentActivity());
		BlueSettingManager.getInstance().setConnect(true);
		TestApp.idle();
		assertEquals(empty.get().getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
		BlueSettingManager.getInstance().setConnect(false);
		TestApp.idle();
		assertEquals(empty.get().getString(R.string.connect_disconnect), ShadowToast.getTextOfLatestToast());
		// A progress dialog is opened so that destroying the activity can be shown to dismiss it.
		empty.get().showProgressBar("Wait");
		Dialog progress = ShadowDialog.getLatestDialog();
		empty.get().findViewById(R.id.btnClose).performClick();
		assertTrue(empty.get().isFinishing());
		empty.destroy();
		assertFalse("the loading dialog goes with the screen", progress.isShowing());
		// After destroy, the application no longer reports this activity as current.
		assertNotSame(empty.get(), MyApplication.getInstance().getCurrentActivity());

		EmptyActivity back = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		back.findViewById(R.id.ivBack).performClick();
		assertTrue(back.isFinishing());

		EmptySaveActivity save = Robolectric.buildActivity(EmptySaveActivity.class).setup().get();
		save.findViewById(R.id.btnSave).performClick();
		TestApp.idle();
		assertEquals(save.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());
		// A second save screen checks that a back press finishes the screen without the save
		// button.
		EmptySaveActivity closed = Robolectric.buildActivity(EmptySaveActivity.class).setup().get();
		closed.onBackPressed();
		assertTrue(closed.isFinishing());
	}
}
