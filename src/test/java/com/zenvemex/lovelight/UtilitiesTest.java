/*
 * Calls the app's helper classes directly and checks their results. The helpers covered are
 * Bluetooth address conversion, JSON and shared-preference storage, MD5, the colour store,
 * permission checks, application start-up and home navigation, the base fragment layout, the
 * keyboard helpers and the logger. The Recorder shadow counts MediaRecorder.prepare calls, so
 * mainActivityWaitsForPermissionsAndAsksForLocation can tell whether MainActivity got past its
 * permission step. Control is a minimal BasicControlFragment that puts one view into the base
 * container. clearAlive empties the activity tracker so a test can start with no current activity.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravik.libs.utils.ActivityUtils;
import com.dorravik.libs.utils.BdAddressStringLongTrans;
import com.dorravik.libs.utils.ExpendLinearLayout;
import com.dorravik.libs.utils.JsonUtils;
import com.dorravik.libs.utils.KeyBoardUtils;
import com.dorravik.libs.utils.LoggerUtils;
import com.dorravik.libs.utils.Md5;
import com.zenvemex.lovelight.constant.ConstantParam;
import com.zenvemex.lovelight.fragment.BasicControlFragment;
import com.zenvemex.lovelight.model.SystemSettingModel;
import com.zenvemex.lovelight.utils.PermissionUtil;
import com.zenvemex.lovelight.utils.SPConfigInfo;
import com.zenvemex.lovelight.utils.SystemSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.Arrays;

/** The utilities and the start's permission rules, called as their callers call them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UtilitiesTest.Recorder.class)
public class UtilitiesTest {

	/** Counts the recorders prepared: MainActivity prepares one once its permissions are settled. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Static because Robolectric creates the shadow itself. It is reset by the one test that
		 * reads it.
		 */
		static int prepared;

		@Override
		@Implementation
		protected void prepare() {
			super.prepare();
			// Counted after super.prepare, so a prepare that throws is not counted.
			prepared++;
		}
	}

	/**
	 * Public and static, as fragments must be for the framework to recreate them. initView adds a
	 * single TextView reading control, which baseLayoutsKeyboardAndLog finds as the container's
	 * first child.
	 */
	public static class Control extends BasicControlFragment {
		@Override
		protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
			// initView relies on the context field inherited from BasicControlFragment.
			TextView text = new TextView(context);
			text.setText("control");
			addViewToContainer(text);
		}

		@Override
		protected void initValues() {
		}

		@Override
		protected void initListeners() {
		}

		@Override
		public void onDataChange() {
		}

		@Override
		public void onFragmentSelected(boolean isSelect, boolean firstSelected) {
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Removes every tracked activity, so getCurrentActivity returns null afterwards.
	 */
	private static void clearAlive() {
		for (Activity alive : ActivityUtils.getInstance().getAliveActivity()) {
			ActivityUtils.getInstance().removeActivity(alive);
		}
	}

	@Test
	public void addressesConvertBothWaysAndRejectBadInput() {
		// Each hex pair becomes one byte of the long, in order: 00:11:22:33:44:55 gives
		// 0x001122334455.
		assertEquals(0x001122334455L, BdAddressStringLongTrans.addressToLong("00:11:22:33:44:55"));
		assertEquals(0xAABBCCDDEEFFL, BdAddressStringLongTrans.addressToLong("aa:bb:cc:dd:ee:ff"));
		// Too few groups and null both give 0 instead of an exception.
		assertEquals(0, BdAddressStringLongTrans.addressToLong("00:11:22"));
		assertEquals(0, BdAddressStringLongTrans.addressToLong(null));
		assertArrayEquals(new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55},
				BdAddressStringLongTrans.addressToByteArray("00:11:22:33:44:55"));
		// The little-endian form reverses the byte order.
		assertArrayEquals(new byte[] {0x55, 0x44, 0x33, 0x22, 0x11, 0x00},
				BdAddressStringLongTrans.addressToByteArrayLittleEndian("00:11:22:33:44:55"));
		// A non-hex group makes the array forms return null.
		assertNull(BdAddressStringLongTrans.addressToByteArray("zz:11:22:33:44:55"));
		assertNull(BdAddressStringLongTrans.addressToByteArrayLittleEndian(null));
		assertEquals("00:11:22:33:44:55", BdAddressStringLongTrans.longToAddress(0x001122334455L));
		// Formatting back uses uppercase hex, so lowercase input does not round-trip letter for
		// letter.
		assertEquals("AA:BB:CC:DD:EE:FF", BdAddressStringLongTrans.longToAddress(0xAABBCCDDEEFFL));
		// 0 counts as no address and formats to null, as a null Long does.
		assertNull(BdAddressStringLongTrans.longToAddress(0L));
		assertNull(BdAddressStringLongTrans.longToAddress(null));
	}

	@Test
	public void settingsAreKeptAsJson() {
		Context context = TestApp.app();
		assertEquals("[1,2]", JsonUtils.objectToJson(new int[] {1, 2}));
		assertArrayEquals(new int[] {1, 2}, JsonUtils.JSONToObj("[1,2]", int[].class));
		// Malformed JSON yields null instead of an exception, and null serialises to an empty
		// string.
		assertNull(JsonUtils.JSONToObj("{bad", SystemSettingModel.class));
		assertEquals("", JsonUtils.objectToJson(null));

		// Nothing is stored yet, so getSystemSetting fills the gap with a default model and saves
		// it, which shows up here as {}.
		assertNull(SPConfigInfo.getSystemSettingInfo(context));
		SystemSettingModel model = SystemSettingManager.getSystemSetting(context);
		assertTrue(model != null);
		assertEquals("defaults are stored", "{}", SPConfigInfo.getSystemSettingInfo(context));
		assertTrue(SystemSettingManager.getSystemSetting(context) != null);

		SPConfigInfo.setLastConnectedAddress(context, "AA:BB:CC:DD:EE:01");
		SPConfigInfo.setUserInfo(context, "{\"user\":1}");
		SPConfigInfo.setCollectInfo(context, "[]");
		assertEquals("AA:BB:CC:DD:EE:01", SPConfigInfo.getLastConnectedAddress(context));
		assertEquals("{\"user\":1}", SPConfigInfo.getUserInfo(context));
		assertEquals("[]", SPConfigInfo.getCollectInfo(context));
		// deleteAll clears every key checked here, including the setting stored by
		// getSystemSetting.
		SPConfigInfo.deleteAll(context);
		assertNull(SPConfigInfo.getLastConnectedAddress(context));
		assertNull(SPConfigInfo.getSystemSettingInfo(context));
	}

	@Test
	public void md5AndColourStore() {
		// Md5 returns the lowercase 32-character hex form of the digest, including for the empty
		// string.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.Md5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.Md5(""));
		// An unset colour slot reads -1, and slot 7 then round-trips a stored ARGB value.
		assertEquals(-1, SharefMgr.getColor(TestApp.app(), 7));
		SharefMgr.setColor(TestApp.app(), 7, 0xFF102030);
		assertEquals(0xFF102030, SharefMgr.getColor(TestApp.app(), 7));
	}

	@Test
	public void permissionsAreRequestedOnlyWhenDenied() {
		Activity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH};
		shadowOf(TestApp.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Denied permissions come back in the order they were asked, with granted ones dropped.
		assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH),
				PermissionUtil.getDeniedPermissions(activity, asked));
		// The results form pairs names with grant codes by index, and null results give an empty
		// list.
		assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH), PermissionUtil.getDeniedPermissions(asked,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
						PackageManager.PERMISSION_DENIED}));
		assertTrue(PermissionUtil.getDeniedPermissions(asked, null).isEmpty());

		// checkPermissions returns false and requests only the still-denied permissions under the
		// given code. Once all are granted, it returns true.
		assertFalse(PermissionUtil.checkPermissions(activity, 9, asked));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(9, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH},
				request.requestedPermissions);
		shadowOf(TestApp.app()).grantPermissions(asked);
		assertTrue(PermissionUtil.checkPermissions(activity, 9, asked));

		// The overlay permission is not requested through a dialog. Instead it opens the overlay
		// settings screen for a result under code 10.
		assertFalse(PermissionUtil.checkPermissions(activity, 10, Manifest.permission.SYSTEM_ALERT_WINDOW));
		ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
		assertEquals(10, overlay.requestCode);
		assertEquals("the settings screen answers in this task", 0, overlay.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void mainActivityWaitsForPermissionsAndAsksForLocation() {
		Recorder.prepared = 0;
		TestApp.startMain();
		// startMain grants everything, so MainActivity prepares its recorder straight away.
		assertEquals("all granted: it goes on at once", 1, Recorder.prepared);

		// For the second start, every permission is denied and GPS is off.
		shadowOf(TestApp.app()).denyPermissions(PermissionUtil.ALL_PERMISSIONS);
		shadowOf((LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The count is still 1, because without permissions the new activity prepares no recorder.
		assertEquals(1, Recorder.prepared);
		boolean locationSettings = false;
		// Drains every intent the activity started, since the location settings screen need not be
		// the last one.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
			locationSettings |= Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.getAction());
		}
		assertTrue("location off opens its settings", locationSettings);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(MainActivity.REQUEST_GPS_LOCATION_BEFORE, request.requestCode);
		assertArrayEquals(PermissionUtil.ALL_PERMISSIONS, request.requestedPermissions);
		// PERMISSION_DENIED is -1, so the array has to be filled explicitly.
		int[] refused = new int[request.requestedPermissions.length];
		Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
		assertEquals("no recorder without the recording permission", 1, Recorder.prepared);
		shadowOf(TestApp.app()).grantPermissions(request.requestedPermissions);
		// new int[n] is all zeros, which equals PERMISSION_GRANTED, so this answers yes to every
		// permission.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[request.requestedPermissions.length]);
		assertEquals("the answer lets it go on", 2, Recorder.prepared);
	}

	@Test
	public void applicationKeepsCacheFoldersAndAliveActivities() {
		// Deleted first, so the directory check proves that onCreate created it.
		new File(ConstantParam.LOG_SAVE_CACHE).delete();
		new CrashHandlerApplication().onCreate();
		assertTrue(new File(ConstantParam.LOG_SAVE_CACHE).isDirectory());
		new File(ConstantParam.FILE_SAVE_CACHE).delete();
		MyApplication.getInstance().initialCacheFile();
		assertTrue(new File(ConstantParam.FILE_SAVE_CACHE).isDirectory());

		clearAlive();
		MyApplication app = MyApplication.getInstance();
		// With nothing tracked, there is no current activity and startHomeActivity starts nothing.
		assertNull(app.getCurrentActivity());
		app.startHomeActivity();
		assertNull("nothing alive, nothing started", shadowOf(app).getNextStartedActivity());

		Activity first = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		Activity second = Robolectric.buildActivity(EmptySaveActivity.class).setup().get();
		// The most recently started activity is the current one.
		assertSame(second, app.getCurrentActivity());
		// startHomeActivity finishes every tracked activity and starts MainActivity.
		app.startHomeActivity();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
		// context rather than from an activity.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void baseLayoutsKeyboardAndLog() {
		EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		Control control = new Control();
		activity.getSupportFragmentManager().beginTransaction().add(control, "control").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// The base fragment wraps initView's content: the root is ll_base_parent and the content
		// sits in ll_base_container.
		LinearLayout parent = (LinearLayout) control.getView();
		assertEquals(R.id.ll_base_parent, parent.getId());
		ExpendLinearLayout container = (ExpendLinearLayout) parent.findViewById(R.id.ll_base_container);
		assertEquals("control", ((TextView) container.getChildAt(0)).getText().toString());

		final int[] size = new int[4];
		container.setOnSizeChangedListener(new ExpendLinearLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				size[0] = w;
				size[1] = h;
				size[2] = oldw;
				size[3] = oldh;
			}
		});
		// The container has not been laid out before, so the first layout reports an old size of 0
		// x 0 and a new size of 100 x 50.
		container.layout(0, 0, 100, 50);
		assertArrayEquals(new int[] {100, 50, 0, 0}, size);

		EditText edit = new EditText(activity);
		((LinearLayout) activity.findViewById(R.id.ll_base_container)).addView(edit);
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so that closeKeybord has something to hide.
		imm.showSoftInput(edit, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		KeyBoardUtils.closeKeybord(edit, activity);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// closeKeybord hid the keyboard, so openKeybord must show it again.
		KeyBoardUtils.openKeybord(edit, activity);
		assertTrue("the keyboard stays open", shadowOf(imm).isSoftInputVisible());

		// Cleared so that only the six calls below count.
		ShadowLog.clear();
		LoggerUtils.v("T", "v");
		LoggerUtils.d("T", "d");
		LoggerUtils.i("T", "i");
		LoggerUtils.w("T", "w");
		LoggerUtils.e("T", "e");
		// eE logs at error level, with the exception's message in the text.
		LoggerUtils.eE("T", new IllegalStateException("boom"));
		assertEquals(6, ShadowLog.getLogsForTag("T").size());
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("T").get(5).type);
		assertTrue(ShadowLog.getLogsForTag("T").get(5).msg.contains("boom"));
	}
}
