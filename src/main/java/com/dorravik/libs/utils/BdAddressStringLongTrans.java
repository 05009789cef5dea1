/*
 * Converts Bluetooth addresses between colon-separated text, a six-byte array in big- or
 * little-endian order, and the low 48 bits of a long. Each parse path uppercases the text for the
 * platform validity check, strips the colons and hands the hex to StringByteTrans. Invalid or
 * wrong-length input yields 0 or null rather than an exception. The little-endian form reuses the
 * big-endian parser and reverses its bytes.
 */
package com.dorravik.libs.utils;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

/*
 * 蓝牙地址转换工具类，用于长整型（64位）和字符串（00:11:22:33:44:55形式）之间相互转换。
 */
public class BdAddressStringLongTrans {
    private static final String TAG = "BdAddressStringLongTrans";
    /**
     * Gates every debug log in this class.
     */
    private static final boolean D = true;

    // 转换字符串形式的蓝牙地址为长整型，将6个字节的数据按从高到低放在长整型的低6个字节中，即高两个字节无数据
    // 例如：00:11:22:33:44:55转换成0x0000001122334455
    public static long addressToLong(String addr) {
        if (D) Log.i(TAG, "addressToLong, addr: " + addr);
        long value = 0;
        if (addr == null) {
            return 0;
        }

        // 检查蓝牙地址正确性
        boolean isAddrOk = BluetoothAdapter.checkBluetoothAddress(addr.toUpperCase());
        // The platform check accepts only uppercase hex, so the text is uppercased first; a
        // rejected address returns 0, the same as null input.
        if (isAddrOk == false) {
            return 0;
        }

        // 转换为字节数组
        byte[] bytes = StringByteTrans.hexStringToByteArray(addr.toUpperCase().replace(":", ""));

        // 高低位重排并将其转换为长整型
        int len = 6; // 长整型的低6个字节
        if (bytes != null && bytes.length == len) {
            for (int i = 0; i < len; i++) {
                // Byte i goes to shift 8*(5-i): for 00:11:22:33:44:55, 0x00 lands at bit 40 and
                // 0x55 at bit 0, giving 0x001122334455.
                value |= (long) (bytes[i] & 0xff) << (8 * (len - 1 - i));
            }

            if (D) Log.i(TAG, "addressToLong, addr: " + addr + ", value: " + value);
        } else {
            if (D) Log.i(TAG, "bytes == null or byte length not match");
            return 0;
        }

        return value;
    }

    // 转换字符串形式的蓝牙地址为二进制字节形式,大端序,即高位在前
    // 例如:00:11:22:33:44:55转换成{0x00,0x11,0x22,0x33,0x44,0x55}
    public static byte[] addressToByteArray(String addr) {
        if (D) Log.i(TAG, "addressToByteArray, addr: " + addr);
        byte[] bytes = null;
        if (addr == null) {
            return bytes;
        }

        // 检查蓝牙地址正确性
        boolean isAddrOk = BluetoothAdapter.checkBluetoothAddress(addr.toUpperCase());
        if (isAddrOk == false) {
            return bytes;
        }

        // 转换为字节数组
        bytes = StringByteTrans.hexStringToByteArray(addr.toUpperCase().replace(":", ""));

        // 检查字节长度
        int len = 6;
        if (bytes != null && bytes.length == len) {
            if (D)
                Log.i(TAG, "addressToByteArray, addr: " + addr + ", bytes: " + StringByteTrans.byte2HexStr(bytes));
        } else {
            if (D) Log.i(TAG, "bytes == null or byte length not match");
            return null;
        }

        return bytes;
    }

    // 转换字符串形式的蓝牙地址为二进制字节形式,小端序,即高位在后
    // 例如:00:11:22:33:44:55转换成{0x55,0x44,0x33,0x22,0x11,0x00}
    public static byte[] addressToByteArrayLittleEndian(String addr) {
        if (D) Log.i(TAG, "addressToByteArrayLittleEndian, addr: " + addr);
        byte[] bytes = addressToByteArray(addr);
        byte[] littleEndianbytes = null;

        int len = 6;
        if (bytes != null && bytes.length == len) {
            // Reverses the big-endian bytes; when that parse fails the result stays null.
            littleEndianbytes = new byte[]{bytes[5], bytes[4], bytes[3], bytes[2], bytes[1], bytes[0]};
            if (D)
                Log.i(TAG, "addressToByteArrayLittleEndian, addr: " + addr + ", littleBytes: " + StringByteTrans.byte2HexStr(littleEndianbytes));
        } else {
            if (D) Log.i(TAG, "bytes == null or byte length not match");
        }

        return littleEndianbytes;
    }

    // 转换长整型的蓝牙地址为字符串形式
    // 例如：0x0000001122334455转换成00:11:22:33:44:55
    public static String longToAddress(Long value) {
        String addr = null;
        int len = 6; // 长整型的低6个字节
        byte[] bytes = new byte[len];

        if (value == null) {
            return addr;
        }

        // Zero and negative values give null, so 00:00:00:00:00:00 has no text form here.
        if (value <= 0) {
            return addr;
        }

        // 将长整型数据按大端序放入字节数组
        long mask = 0xFF;
        for (int i = 0; i < len; i++) {
            // Mirror of addressToLong: shift right by 8*(5-i) and mask, so bits above 48 are
            // dropped.
            bytes[i] = (byte) ((value >> (8 * (len - 1 - i)) & mask));
        }

        // 字节数组转换为字符串
        addr = StringByteTrans.byte2HexStr(bytes).trim().replace(" ", ":");

        if (D) Log.i(TAG, "longToAddress, value: " + value + ", addr: " + addr);

        return addr;
    }
}
