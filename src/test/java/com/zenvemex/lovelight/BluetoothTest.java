/*
 * Robolectric tests that start MainActivity through TestApp and use it as a user would: opening
 * the drawer to scan, tapping a listed light, writing commands and receiving notifications. Checks
 * read the shadow Bluetooth adapter, the GATT the app opened, the frame last written to it, the
 * latest dialog and BlueSettingManager. Together they cover the path from the screen through
 * BluetoothLeService and GlobalGatt to the light and back.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenvemex.lovelight.utils.BlueSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Find, connect and command a light from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private MainActivity main;
	private BluetoothAdapter adapter;
	/**
	 * The drawer's device list; its adapter items are the names as shown.
	 */
	private ListView list;

	@Before
	public void setUp() {
		// Each test starts a fresh MainActivity.
		main = TestApp.startMain().get();
		adapter = BluetoothAdapter.getDefaultAdapter();
		list = (ListView) main.findViewById(R.id.list);
	}

	private String row(int i) {
		return (String) list.getAdapter().getItem(i);
	}

	/**
	 * The text of the most recently created dialog, where progress and results appear.
	 */
	private static String tip() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void drawerScanListsEachLightOnceAndClosingStopsAndEmpties() {
		TestApp.openDrawer(main);
		// A registered scan callback shows that scanning has begun.
		assertNotNull("opening the drawer starts a scan", shadowOf(adapter).getSingleLeScanCallback());
		// The same address twice must give one row; a second address with the same name and a
		// nameless device each add one.
		TestApp.found(TestApp.LIGHT, "Light");
		TestApp.found(TestApp.LIGHT, "Light");
		TestApp.found("AA:BB:CC:DD:EE:02", "Light");
		TestApp.found("AA:BB:CC:DD:EE:03", null);
		// Three rows for four reports, because the repeated address is merged.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Light", row(0));
		// A later light with an existing name is shown with "2" appended.
		assertEquals("Light2", row(1));
		// The name BluetoothLeService gives a device that has none.
		assertEquals("unknown device", row(2));

		((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.LEFT);
		// Lets the drawer finish closing before the checks.
		TestApp.settleDrawer(main);
		assertTrue("closing the drawer stops the scan", shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void sameNamedLightsKeepTheirOwnAddresses() throws Exception {
		TestApp.openDrawer(main);
		TestApp.found(TestApp.LIGHT, "Light");
		TestApp.found("AA:BB:CC:DD:EE:02", "Light");
		TestApp.found("AA:BB:CC:DD:EE:03", "Light");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Light2", row(1));
		// Each further duplicate adds another "2", so every row's name stays distinct.
		assertEquals("Light22", row(2));
		// Clicking the second row must connect to that row's own address, not to the first light
		// of that name.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		TestApp.idle();
		assertEquals("AA:BB:CC:DD:EE:02", TestApp.gatt().getDevice().getAddress());
	}

	@Test
	public void tappedLightConnectsAndShowsSuccessThatClosesASecondLater() throws Exception {
		BluetoothGatt gatt = TestApp.tapLight(main);
		// Tapping stops scanning, opens a GATT link to the light and shows the connecting text in
		// a dialog.
		assertTrue("tapping stops the scan", shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertNotNull("tapping connects to the light", gatt);
		assertEquals(main.getString(R.string.connecting), tip());

		BluetoothGattDescriptor config = TestApp.lightConnects(gatt).getDescriptors().get(0);
		// After discovery, the last write on the link is the notification-enable value for the
		// light's configuration descriptor.
		assertArrayEquals("notifications are enabled on the light", BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				TestApp.lastFrame(gatt));
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
		assertTrue(BlueSettingManager.getInstance().isConnect());
		assertEquals(main.getString(R.string.connect_success), tip());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// 1100 ms is just past the one second the success dialog stays up.
		TestApp.idleFor(1100);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commandsReachTheLightOnlyWhileConnected() throws Exception {
		// With no light at all the command goes nowhere, and nothing fails.
		main.writeCmd(new byte[] {0x70, 0x03, 9, 0x01});
		TestApp.idle();

		BluetoothGatt gatt = TestApp.tapLight(main);
		main.writeCmd(new byte[] {0x70, 0x03, 9, 0x01});
		// Tapped but not yet discovered: mCmdCharacteristic is still null, so the service drops
		// the command.
		assertNull("not connected yet, nothing written", TestApp.lastFrame(gatt));

		TestApp.lightConnects(gatt);
		// A colour frame as ColorTest builds it, with (byte) 200 standing for a value above 127.
		byte[] cmd = {(byte) 'p', 0, 0, 1, 0, (byte) 200, 0, 0};
		main.writeCmd(cmd);
		assertArrayEquals(cmd, TestApp.lastFrame(gatt));

		shadowOf(gatt).notifyDisconnection(TestApp.LIGHT);
		TestApp.idle();
		assertFalse(BlueSettingManager.getInstance().isConnect());
		main.writeCmd(new byte[] {1, 2});
		// The last frame is still cmd, so {1, 2} never went out.
		assertArrayEquals("dropped after the light went away", cmd, TestApp.lastFrame(gatt));
	}

	@Test
	public void aSecondLightTakesTheCommandsAndTheFirstNoMore() throws Exception {
		// A light already connected and commanded; its last frame is kept for the final
		// comparison.
		BluetoothGatt first = TestApp.connectLight(main);
		byte[] firstHeard = TestApp.lastFrame(first);
		TestApp.settleDrawer(main);
		// Tapping a second address makes GlobalGatt.connect close the first link.
		BluetoothGatt second = TestApp.tapLight(main, "AA:BB:CC:DD:EE:02", "Light B");
		main.writeCmd(new byte[] {1, 2});
		// Connecting cleared the old characteristic, so until discovery there is nothing to write
		// on.
		assertNull("nothing goes out before the second light's services are found", TestApp.lastFrame(second));

		// The second light's command characteristic, taken from the service of the characteristic
		// lightConnects returns.
		BluetoothGattCharacteristic secondCmd = TestApp.lightConnects(second).getService().getCharacteristics().get(1);
		byte[] cmd = {0x70, 0x03, 9, 0x01};
		main.writeCmd(cmd);
		assertArrayEquals(cmd, TestApp.lastFrame(second));
		assertArrayEquals("on the second light's own command characteristic", cmd, secondCmd.getValue());
		assertArrayEquals("the first light receives nothing more", firstHeard, TestApp.lastFrame(first));
	}

	@Test
	public void lightsDefaultModeShowsOnTheModeTabUntilTheLightIsLost() throws Exception {
		BluetoothGatt gatt = TestApp.connectLight(main);
		// Tab 2 holds the mode screen.
		TestApp.showTab(main, 2);
		View row = main.findViewById(R.id.modelayout);
		// A default-mode notification carrying mode 20.
		TestApp.lightNotifies(gatt, new byte[] {0x71, 20});
		assertEquals("a mode outside 0..10 is not passed on", View.GONE, row.getVisibility());

		TestApp.lightNotifies(gatt, new byte[] {0x71, 3});
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(3, ((NumberPicker) main.findViewById(R.id.defaultmode)).getValue());
		// The reported mode is written back to the light in the same two-byte frame.
		assertArrayEquals(new byte[] {0x71, 3}, TestApp.lastFrame(gatt));

		shadowOf(gatt).notifyDisconnection(TestApp.LIGHT);
		TestApp.idle();
		// Losing the light hides the default-mode row again.
		assertEquals(View.GONE, row.getVisibility());
		assertFalse(BlueSettingManager.getInstance().isConnect());
	}
}
