/*
 * Holds scanned Bluetooth devices for a list, showing each device's name, address and signal
 * strength. addOrUpdateDevice adds unseen devices at once, but shares one counter across all
 * devices to throttle signal updates for known ones. clearDevices empties the list and resets that
 * counter. getView fills recycled rows through a ViewHolder.
 */
package com.zenvemex.lovelight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.libs.utils.ExtendedBluetoothDevice;
import com.zenvemex.lovelight.R;
import com.zenvemex.lovelight.fragment.ScannerFragment;

import java.util.ArrayList;

/**
 * Device list adapter
 * <p>
 * Shows the scanned devices with name, address and signal strength.
 */
public class DeviceListAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_EMPTY = 2;
	private final ArrayList<ExtendedBluetoothDevice> mListValues = new ArrayList<>();
	private final ExtendedBluetoothDevice.AddressComparator comparator = new ExtendedBluetoothDevice.AddressComparator();

	private final Context mContext;
	/**
	 * One counter for every device, not one per device, so sightings of any known device count
	 * toward the next refresh.
	 */
	private int mRefreshDelayCount = 0;
	private final int REFRESH_MAX_DELAY = 5;

	public DeviceListAdapter(final Context context) {
		super();
		mRefreshDelayCount = 0;
		mContext = context;
	}

	/**
	 * Adds new device to the list. If such device was already on the list it will not be added
	 */
	public void addOrUpdateDevice(final ExtendedBluetoothDevice newDevice) {
		// Matching uses ExtendedBluetoothDevice's equals through indexOf.
		final int index = mListValues.indexOf(newDevice);
		if (index >= 0) {
			//距离值的刷新很快，太占资源了，降低刷新频率。
			if (mRefreshDelayCount < REFRESH_MAX_DELAY){
				mRefreshDelayCount ++;
				return;
			}
			mRefreshDelayCount = 0;
			mListValues.get(index).rssi = newDevice.rssi;
			notifyDataSetChanged();
			return;
		}
		// this is a new device
		mListValues.add(newDevice);
		notifyDataSetChanged();
	}

	/**
	 * Remove all items from the data set
	 */
	public void clearDevices() {
		mListValues.clear();
		// Resetting here gives a fresh list the full five-sighting delay again.
		mRefreshDelayCount = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListValues.size();
	}

	@Override
	public Object getItem(final int position) {
		return mListValues.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		//layout设定
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_list_row, parent, false);

			final ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.rssi_text = (TextView) convertView.findViewById(R.id.rssi_text);
			holder.rssi = (ImageView) convertView.findViewById(R.id.rssi);
			convertView.setTag(holder);

		}

		final ExtendedBluetoothDevice item = (ExtendedBluetoothDevice) getItem(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// An empty or null name falls back to "unknown device".
		final String name = item.device.getName();
		//设置设备名称
		if (name != null && name.length() > 0) {
			holder.name.setText(name);
		} else { //没有取到设备名称，设置为unknown device。
			holder.name.setText("unknown device");
		}
		//设置mac地址
		holder.address.setText(item.device.getAddress());

			// NO_RSSI on a bonded device acts as a no-signal marker, and the raw number
			// is shown.
			if (item.isBonded && item.rssi == ScannerFragment.NO_RSSI) {
				holder.rssi.setVisibility(View.GONE);
				holder.rssi_text.setText(String.valueOf(item.rssi));
			} else {
				//信号强度换算为百分比
				final int rssiPercent = (int) (100.0f * (item.rssi + 127.0f) / 147.0f);
				holder.rssi.setImageLevel(rssiPercent);
				holder.rssi.setVisibility(View.GONE);
				holder.rssi_text.setText(String.valueOf(item.rssi));
			}

		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView address;
		private TextView rssi_text;
		private ImageView rssi;
	}
}
