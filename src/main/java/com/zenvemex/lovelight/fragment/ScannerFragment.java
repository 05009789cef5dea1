/*
 * Shows a dialog that runs a Bluetooth LE scan, lists each found device with its signal strength,
 * and passes the tapped device to a registered listener. onCreate fetches the Bluetooth adapter,
 * and onCreateDialog builds the list and starts the first scan. startScan and stopScan toggle the
 * shared mIsScanning flag, which gates the scan callback, the timeout and the button's
 * cancel-or-rescan behaviour. Scan results are posted to the list adapter through runOnUiThread.
 */
package com.zenvemex.lovelight.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorravik.libs.utils.ExtendedBluetoothDevice;
import com.zenvemex.lovelight.R;
import com.zenvemex.lovelight.adapter.DeviceListAdapter;

import java.util.Arrays;

public class ScannerFragment extends DialogFragment {
    private static final String TAG = "ScannerFragment";
    private static final boolean D = false;
    /**
     * Milliseconds for postDelayed: 100000000 ms is about 27.8 hours, so a scan effectively runs
     * until the user cancels or picks a device.
     */
    private static final long SCAN_DURATION = 100000000;
    private static final String MATCH_NAME = "smartBarn";
    private static final boolean DEVICE_IS_BONDED = true;
    private static final boolean DEVICE_NOT_BONDED = false;
    public static final int NO_RSSI = -1000;

    private DeviceListAdapter mAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private Button mScanButton;
    private ProgressBar mProgressBar;
    /**
     * Bound to the constructing thread's looper, which runs the scan timeout.
     */
    private Handler mHandler = new Handler();
    private OnDeviceSelectedListener mListener;
    /**
     * Read by the scan callback, the timeout and the button; true only between startScan and
     * stopScan.
     */
    private boolean mIsScanning = false;


    public static ScannerFragment getInstance(final Context context) {
        final ScannerFragment fragment = new ScannerFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Must be set before the user taps a device, since the item click handler calls mListener
     * directly.
     */
    public void registerListen(OnDeviceSelectedListener onDeviceSelectedListener){
        this.mListener = onDeviceSelectedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the hosting activity; every later startScan and stopScan uses this adapter.
        final BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(
                Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
    }

    @Override
    public void onDestroyView() {
        // Stops an active scan so the callback stops posting results to a list whose views are
        // gone.
        stopScan();
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.fragment_device_selection, null);

        final ListView listview = (ListView) dialogView.findViewById(android.R.id.list);
        listview.setEmptyView(dialogView.findViewById(android.R.id.empty));
        // The list adapter is created only here, so startScan cannot run before onCreateDialog.
        listview.setAdapter(mAdapter = new DeviceListAdapter(getActivity()));
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops scanning before closing so no further results reach the adapter, then
                // reports the chosen device.
                stopScan();

                dialog.cancel();
                mListener.onDeviceSelected(((ExtendedBluetoothDevice) mAdapter.getItem(position)).device);
            }
        });

        mScanButton = (Button) dialogView.findViewById(R.id.action_cancel);
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button does both jobs: while scanning it closes the dialog, otherwise
                // it starts a new scan.
                if (v.getId() == R.id.action_cancel) {
                    if (mIsScanning)
                        dialog.cancel();
                    else
                        startScan();
                }
            }
        });

        mProgressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);

        // Only on a fresh creation; after a restore the list starts empty until the button is
        // pressed.
        if (savedInstanceState == null)
            startScan();

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the dialog window 80% opaque.
        lp.alpha = 0.8f;
        window.setAttributes(lp);

        return dialog;
    }

    private void startScan() {
        // Clears earlier results so each scan shows only devices seen in that run.
        mAdapter.clearDevices();

        mScanButton.setText(R.string.scanner_action_cancel);
        mProgressBar.setVisibility(View.VISIBLE);

        mBluetoothAdapter.startLeScan(mLEScanCallback);
        mIsScanning = true;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks the flag so the timeout does nothing if the scan was already stopped.
                if (mIsScanning)
                    stopScan();
            }
        }, SCAN_DURATION);
    }

    private void stopScan() {
        // Guarded so repeated calls, such as from the item click and then onDestroyView, stop the
        // scan only once.
        if (mIsScanning) {
            mScanButton.setText(R.string.scanner_action_scan);
            mProgressBar.setVisibility(View.GONE);

            mBluetoothAdapter.stopLeScan(mLEScanCallback);
            mIsScanning = false;
        }
    }

    private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Drops late results delivered after stopScan cleared the flag; every device is added
            // as not bonded, with no name filtering.
            if (device != null && mIsScanning) {
                // add all find device
                addScannedDevice(device, rssi, DEVICE_NOT_BONDED);
            }
        }
    };


    /**
     * Adds or updates the scanned device in the list on the UI thread.
     *
     * @param deviceBonded whether the device is bonded
     */
    private void addScannedDevice(final BluetoothDevice device, final int rssi, final boolean deviceBonded) {
        // The LE callback may run off the main thread, so the adapter update is moved to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh wrapper per result carries the latest RSSI for the adapter to add or
                // update.
                mAdapter.addOrUpdateDevice(new ExtendedBluetoothDevice(device, rssi, deviceBonded));
            }
        });
    }

    /**
     * Callback for the device chosen from the list
     */
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device);
    }

    /**
     * Walks the advertising record as length-type-data structures and returns a copy of the first
     * manufacturer-specific (type 0xFF) payload, or null.
     */
    private byte[] getManufacData(byte[] scanRecord) {
        try {
            if (scanRecord == null) {
                return null;
            }
            int position = 0;
            while (position < scanRecord.length) {
                int length = scanRecord[position++] & 0xFF; // 广播数据包的每一段都是组成均为1个字节的长度和n个字节的数据, 其中n为第一个字节表示的长度减去1.

                // A zero length marks the end of meaningful data, so parsing stops.
                if (length == 0) {
                    return null;
                }
                // The length byte also counts the type byte; e.g. bytes 05 FF 4C 00 02 15 give
                // length 4, type 0xFF and payload 4C 00 02 15.
                length--;
                int type = scanRecord[position++] & 0xFF;
                // Rejects a structure that claims more bytes than remain.
                if (length > (scanRecord.length - position)) {
                    Log.w(TAG, "Data length not match.");
                    return null;
                }
                if (type == 0xFF) {
                    byte[] manufacData = new byte[length];
                    System.arraycopy(scanRecord, position, manufacData, 0, length);
                    return manufacData;
                }
                // Skips this payload to reach the next length byte.
                position += length;
            }
        } catch (Exception e) {
            Log.e(TAG, "unable to parse scan record: " + Arrays.toString(scanRecord));
        }
        return null;
    }
}
