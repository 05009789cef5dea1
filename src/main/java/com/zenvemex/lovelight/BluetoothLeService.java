/*
 * Runs the Bluetooth side of the app as a bound service. MainActivity sends requests to
 * mMessenger's handler and gets answers through the replyTo Messenger it passed with MESSAGE_INIT.
 * Scan results, connection changes and the light's notifications arrive on the adapter and GATT
 * callbacks and go back to the client as messages; the connection itself lives in GlobalGatt and
 * its state in BlueSettingManager. A command is written only after service discovery has picked
 * mCmdCharacteristic, and a disconnect clears it again.
 */
package com.zenvemex.lovelight;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.dorravik.libs.utils.GlobalGatt;
import com.dorravik.libs.utils.LoggerUtils;
import com.zenvemex.lovelight.utils.BlueSettingManager;

import java.util.UUID;

/**
 * Scans for lights, connects to one through GlobalGatt and writes commands to it; speaks to
 * MainActivity through Messengers with the MessengerInfo codes.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";
	/** The Bluetooth standard Client Characteristic Configuration descriptor (0x2902). */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Null when the system has no Bluetooth manager; scanning then does nothing and MESSAGE_INIT
	 * reports failure.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The client's reply Messenger, set by MESSAGE_INIT; until then sendClientMessage drops
	 * everything.
	 */
	private Messenger mClient;
	/** The light's command channel: the first characteristic that can be written. */
	private BluetoothGattCharacteristic mCmdCharacteristic;

	/**
	 * Requests are handled one at a time on the main thread, where the service is created.
	 */
	private final Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessengerInfo.MESSAGE_INIT:
				mClient = msg.replyTo;
				sendClientMessage(mBluetoothAdapter != null ? MessengerInfo.MESSAGE_INIT_SUCCESS
						: MessengerInfo.MESSAGE_INIT_FAILURE, null);
				break;
			case MessengerInfo.MESSAGE_SCAN_DEVICE:
				if (mBluetoothAdapter != null) {
					// The same callback object goes to start and stop, which is how stopLeScan
					// knows which scan to end.
					mBluetoothAdapter.startLeScan(mLeScanCallback);
				}
				break;
			case MessengerInfo.MESSAGE_STOP_SCAN_DEVICE:
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
				break;
			case MessengerInfo.MESSAGE_C2S_CONNECT_DEV:
				// The client is told before the attempt begins.
				sendClientMessage(MessengerInfo.MESSAGE_S2C_CONNECT_DEV, null);
				// The new light's own channel is taken when its services are discovered.
				mCmdCharacteristic = null;
				// connect closes the previous light's link, so commands can reach only the newest
				// one.
				GlobalGatt.getInstance().connect(msg.getData().getString("addr"), mGattCallback);
				break;
			case MessengerInfo.MESSAGE_SEND_CMD:
				// Dropped while no light is connected.
				if (mCmdCharacteristic != null) {
					// The bytes go out unchanged on the characteristic picked at discovery.
					GlobalGatt.getInstance().write(mCmdCharacteristic, msg.getData().getByteArray("cmd"));
				}
				break;
			}
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		if (manager != null) {
			mBluetoothAdapter = manager.getAdapter();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients reach the service only through this Messenger's binder.
		return mMessenger.getBinder();
	}

	private void sendClientMessage(int what, Bundle data) {
		// Without a client, messages are dropped, not queued.
		if (mClient == null) {
			return;
		}
		// The what code carries the meaning and the Bundle, when present, the details.
		Message msg = Message.obtain(null, what);
		if (data != null) {
			msg.setData(data);
		}
		try {
			mClient.send(msg);
		} catch (Exception e) {
			LoggerUtils.eE(TAG, e);
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();
			Bundle data = new Bundle();
			// Nameless devices, null or empty, are listed as "unknown device"; a device seen
			// repeatedly is reported each time, so merging duplicates is left to the client.
			data.putString("name", name != null && name.length() > 0 ? name : "unknown device");
			data.putString("addr", device.getAddress());
			sendClientMessage(MessengerInfo.MESSAGE_S2C_NOTI_DEV_ADDR, data);
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			LoggerUtils.i(TAG, "onConnectionStateChange, status: " + status + ", newState: " + newState);
			// Discovery starts only once the link is up; the light counts as connected when
			// discovery has finished.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The command channel, the GATT handle and the shared state are all cleared before
				// the client is told, so a command sent in reply to the disconnect is dropped.
				mCmdCharacteristic = null;
				GlobalGatt.getInstance().close();
				BlueSettingManager.getInstance().setConnect(false);
				sendClientMessage(MessengerInfo.MESSAGE_DISCONNECT, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// One pass over every characteristic of every service keeps the first writable one for
			// commands and the first notifying one; a single characteristic can be both.
			BluetoothGattCharacteristic notifyCharacteristic = null;
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int properties = c.getProperties();
					// Either write flag qualifies, with or without a response.
					if (mCmdCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						mCmdCharacteristic = c;
					}
					if (notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						notifyCharacteristic = c;
					}
				}
			}
			if (notifyCharacteristic != null) {
				// This routes the light's notifications to onCharacteristicChanged on this side.
				gatt.setCharacteristicNotification(notifyCharacteristic, true);
				// The light sends notifications only once its Client Characteristic Configuration is written.
				BluetoothGattDescriptor config = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
				// Without the standard descriptor, notifications are only enabled locally and the
				// light is not asked.
				if (config != null) {
					config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(config);
				}
			}
			// Connection is reported even when no writable characteristic was found, in which case
			// commands stay dropped.
			BlueSettingManager.getInstance().setConnect(true);
			sendClientMessage(MessengerInfo.MESSAGE_CONNECT_SUCCESS, null);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Only the mode byte is passed on, without a range check; shorter frames and other
			// first bytes are ignored.
			byte[] value = characteristic.getValue();
			// {0x71, mode}: the light's default mode, the frame ModeFragment sends to set it.
			if (value != null && value.length >= 2 && value[0] == 0x71) {
				Bundle data = new Bundle();
				data.putByte("data", value[1]);
				sendClientMessage(MessengerInfo.MESSAGE_INIT_MODE_DEFAULT, data);
			}
		}
	};
}
