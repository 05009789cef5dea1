package com.zenvemex.lovelight;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;

import com.zenvemex.lovelight.utils.PermissionUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;

/** Starts the app as a user does: permissions granted, Bluetooth on, the launcher intent. */
final class TestApp {
	private TestApp() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<MainActivity> startMain() {
		shadowOf(app()).grantPermissions(PermissionUtil.ALL_PERMISSIONS);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull(launch);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		idle();
		return main;
	}

	/** The light's end of the connection the app opened through GlobalGatt. */
	static ShadowBluetoothGatt lightGatt() throws Exception {
		Field f = com.dorravik.libs.utils.GlobalGatt.class.getDeclaredField("mBluetoothGatt");
		f.setAccessible(true);
		BluetoothGatt gatt = (BluetoothGatt) f.get(com.dorravik.libs.utils.GlobalGatt.getInstance());
		return gatt == null ? null : shadowOf(gatt);
	}
}
