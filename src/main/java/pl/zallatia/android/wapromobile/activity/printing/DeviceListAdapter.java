/*
 * Adapter that shows each Bluetooth device as one TextView with the name and address. It reads
 * directly from the list it was given, so changes the activity makes to that list appear after
 * notifyDataSetChanged.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of Bluetooth devices (name and address) over the activity's own device list, which the
 * activity refills before notifyDataSetChanged.
 */
public class DeviceListAdapter extends BaseAdapter {

	private static final int PADDING = 12;

	private Context mContext;
	private List<BluetoothDevice> mDevices;

	public DeviceListAdapter(Context context, List<BluetoothDevice> devices) {
		mContext = context;
		mDevices = devices;
	}

	@Override
	public int getCount() {
		// A null list, as left by finalize, counts as empty.
		return mDevices == null ? 0 : mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		// A position out of range returns null instead of throwing, and getView then shows a "?"
		// row with no address.
		if (mDevices == null || position < 0 || position >= mDevices.size())
			return null;
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView keeps its padding and text size, so only newly created views are
		// styled.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		if (view != convertView) {
			view.setPadding(PADDING, PADDING, PADDING, PADDING);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		BluetoothDevice device = (BluetoothDevice) getItem(position);
		String name = null;
		try {
			// getName can throw SecurityException when the Bluetooth permission is not granted;
			// the name then shows as "?".
			name = device != null ? device.getName() : null;
		} catch (SecurityException e) {
			name = null;
		}
		view.setText((name != null ? name : "?") + "\n" + (device != null ? device.getAddress() : ""));
		return view;
	}

	public void clear() {
		// This empties the shared list itself, so the activity's list is emptied too.
		if (mDevices != null)
			mDevices.clear();
		notifyDataSetChanged();
	}

	/**
	 * Lets go of the context and the list when the activity ends.
	 */
	@Override
	public void finalize() {
		mContext = null;
		mDevices = null;
	}
}
