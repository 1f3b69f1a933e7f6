/*
 * Static wrappers that start system Bluetooth screens with intents and call the hidden removeBond
 * method by reflection.
 */
package pl.zallatia.android.wapromobile.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Bluetooth actions of the device list: making the phone discoverable, opening the system's
 * Bluetooth settings and removing a pairing.
 */
public class BluetoothManager {

	/**
	 * Asks the user to make the phone discoverable for the given seconds, unless it already is.
	 */
	public static void ensureDiscoverable(Context context, int seconds) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return;
		// Only when the phone is not already both connectable and discoverable, so no needless
		// prompt is shown.
		if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
			// Needed because the context may not be an activity; starting an activity from another
			// context without a new task fails.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void showBluetoothSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Removes the pairing with the device (the hidden BluetoothDevice.removeBond); false when it
	 * could not be asked for.
	 */
	public static boolean unpairDevice(BluetoothDevice device) {
		if (device == null)
			return false;
		try {
			// Looked up at run time since the method is not part of the public API; a missing
			// method or a refused call ends in the catch with false.
			Method removeBond = device.getClass().getMethod("removeBond");
			Object result = removeBond.invoke(device);
			// true only when the call returned Boolean true.
			return result instanceof Boolean && (Boolean) result;
		} catch (Exception e) {
			return false;
		}
	}
}
