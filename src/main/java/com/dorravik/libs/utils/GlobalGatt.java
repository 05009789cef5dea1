/*
 * Keeps one BluetoothGatt for the whole process. initial builds the instance from the application
 * context and its Bluetooth adapter, connect opens a GATT link to an address, write sends bytes
 * over it, and close releases it. connect and write both use the single mBluetoothGatt field, so a
 * new connect closes the old link first and writes always go to the latest one. getInstance
 * returns null until initial has run.
 */
package com.dorravik.libs.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The app's one GATT connection: connects to an address, writes bytes and closes.
 */
public class GlobalGatt {
    private static final String TAG = "GlobalGatt";
    private static GlobalGatt instance;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    private GlobalGatt(Context context) {
        // The application context is kept so the long-lived instance holds on to no activity.
        mContext = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
    }

    public static void initial(Context context) {
        // Each call builds a fresh instance with no connection.
        instance = new GlobalGatt(context);
    }

    public static GlobalGatt getInstance() {
        return instance;
    }

    /**
     * Closes any earlier connection first; false when there is no adapter or the address is not
     * valid.
     */
    public boolean connect(String address, BluetoothGattCallback callback) {
        if (mBluetoothAdapter == null || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // Closing first means at most one link is open, so commands cannot reach an earlier
        // device.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(mContext, false, callback);
        LoggerUtils.i(TAG, "connect, address: " + address);
        // True means only that an attempt started; whether the link comes up arrives later through
        // the callback.
        return mBluetoothGatt != null;
    }

    public boolean write(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mBluetoothGatt == null) {
            return false;
        }
        // writeCharacteristic sends the characteristic's current value, so the bytes must be set
        // on it first.
        characteristic.setValue(value);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // Cleared so write returns false and close does nothing until the next connect.
            mBluetoothGatt = null;
        }
    }
}
