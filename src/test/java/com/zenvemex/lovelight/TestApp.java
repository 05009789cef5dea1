/*
 * Shared helpers for the app's Robolectric tests: they start the app through its real launch path,
 * drive the main looper and play the part of a light over a shadow GATT connection. The usual
 * order is startMain and then connectLight. connectLight opens the drawer, reports the light to
 * the scan, taps it and has the light accept with discoverable services. Tests then read writes
 * with lastFrame or push notifications with lightNotifies. Most helpers drain the main looper
 * afterwards, so the app's posted work has run before the caller asserts.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.dorravik.libs.utils.GlobalGatt;
import com.zenvemex.lovelight.utils.PermissionUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

/** Starts the app as a user does (permissions granted, Bluetooth on, the launcher intent) and plays the light. */
final class TestApp {
	/**
	 * Address of the simulated light, used by tapLight and connectLight.
	 */
	static final String LIGHT = "AA:BB:CC:DD:EE:01";

	private TestApp() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs every task already due on the main looper without moving the clock, so delayed tasks
	 * stay queued.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the main looper's clock forward by millis, running tasks as they fall due along the
	 * way.
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static ActivityController<MainActivity> startMain() {
		// Grants every permission MainActivity asks for, so its start is not held up waiting for a
		// permission answer.
		shadowOf(app()).grantPermissions(PermissionUtil.ALL_PERMISSIONS);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Fails here if the manifest declares no launcher activity.
		assertNotNull(launch);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		// MainActivity is built from whatever intent the splash screen started, so the test
		// follows the splash screen's hand-off rather than rebuilding it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		idle();
		return main;
	}

	static void showTab(MainActivity main, int index) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		idle();
	}

	/** Runs the drawer's slide frame by frame, as drawing the screen would (Robolectric draws none). */
	static void settleDrawer(MainActivity main) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// 60 frames of 16 ms give the slide about 960 ms to finish.
		for (int i = 0; i < 60; i++) {
			idleFor(16);
			drawer.computeScroll();
		}
	}

	static void openDrawer(MainActivity main) {
		main.findViewById(R.id.img_menu).performClick();
		settleDrawer(main);
	}

	static void found(String addr, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(addr);
		shadowOf(device).setName(name);
		// Reports the device at an RSSI of -60 through the adapter's single registered scan
		// callback, as the drawer's scan would receive it.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		idle();
	}

	static BluetoothGatt tapLight(MainActivity main) throws Exception {
		return tapLight(main, LIGHT, "Light");
	}

	/** Opens the drawer, finds the light and taps it; returns the GATT connection the app opened. */
	static BluetoothGatt tapLight(MainActivity main, String addr, String name) throws Exception {
		openDrawer(main);
		found(addr, name);
		ListView list = (ListView) main.findViewById(R.id.list);
		// Taps the first row, so the found device must be the first entry in the list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		return gatt();
	}

	/** The GATT connection the app opened last. */
	static BluetoothGatt gatt() throws Exception {
		// Read by reflection from the private mBluetoothGatt field of the GlobalGatt instance, so
		// the test holds the same object the app writes through.
		Field f = GlobalGatt.class.getDeclaredField("mBluetoothGatt");
		f.setAccessible(true);
		return (BluetoothGatt) f.get(GlobalGatt.getInstance());
	}

	/**
	 * The light accepts the connection and offers a notifying characteristic, with its 0x2902
	 * configuration descriptor, and then a writable one.
	 */
	static BluetoothGattCharacteristic lightConnects(BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notifying.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifying);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// Services are made discoverable before the connection is reported, so a discovery the app
		// starts on connecting finds them.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
		idle();
		return notifying;
	}

	static BluetoothGatt connectLight(MainActivity main) throws Exception {
		BluetoothGatt gatt = tapLight(main);
		lightConnects(gatt);
		return gatt;
	}

	/** The light sends a notification. */
	static void lightNotifies(BluetoothGatt gatt, byte[] value) {
		// A fresh characteristic with a random UUID carries the value straight to the app's GATT
		// callback, apart from the services offered in lightConnects.
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		c.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		idle();
	}

	/** The bytes the light last received. */
	static byte[] lastFrame(BluetoothGatt gatt) {
		// Drains the looper first, so writes the app has already queued land before the bytes are
		// read.
		idle();
		return shadowOf(gatt).getLatestWrittenBytes();
	}
}
