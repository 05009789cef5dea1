package com.dorravik.libs.utils;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned device with its signal strength; two entries are equal when their addresses are.
 */
public class ExtendedBluetoothDevice {
    public BluetoothDevice device;
    public int rssi;
    public boolean isBonded;

    public ExtendedBluetoothDevice(BluetoothDevice device, int rssi, boolean isBonded) {
        this.device = device;
        this.rssi = rssi;
        this.isBonded = isBonded;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExtendedBluetoothDevice) {
            return device.getAddress().equals(((ExtendedBluetoothDevice) o).device.getAddress());
        }
        // Any other object falls back to identity comparison.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashing the address keeps hashCode in line with equals, so two scans of one device
        // collide in a hash set.
        return device.getAddress().hashCode();
    }

    /**
     * Held by DeviceListAdapter; no member of it is called.
     */
    public static class AddressComparator {
    }
}
