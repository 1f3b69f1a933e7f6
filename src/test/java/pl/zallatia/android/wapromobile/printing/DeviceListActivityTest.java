/*
 * Drives DeviceListActivity under Robolectric's Bluetooth shadows. open starts the activity the
 * way the app does after login and builds it from the intent the app really produced. field reads
 * the private list views and the scan button by reflection. printer enables the default adapter
 * and names a remote device. Each test arranges its devices with printer before calling open.
 */
package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;

import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.printing.DeviceListActivity;

/**
 * Picking a Bluetooth printer: the paired devices of Robolectric's Bluetooth adapter are listed,
 * and a tap on one hands its address back to the settings screen that opened the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest
{
	/**
	 * As after the login, where the printer settings are.
	 */
	private static DeviceListActivity open() throws Exception
	{
		// The test application must be WaproMobileApplication, since it is cast to that class
		// here.
		WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		// The database level is initialised and the app marked as initialised before the window is
		// started, as after a login.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		app.setInitialized(true);
		app.startActivity(WindowType.DeviceList);
		// The shadow captures the intent that startActivity sent instead of launching it; setup
		// then runs create, start and resume on the activity built from it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
	}

	private static Object field(DeviceListActivity activity, String name) throws Exception
	{
		// getDeclaredField finds only fields declared on DeviceListActivity itself, so renaming
		// mPairedDevicesListView, mNewDevicesListView or mScanButton breaks these tests.
		Field field = DeviceListActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	/**
	 * A named device, with Bluetooth switched on.
	 */
	private static BluetoothDevice printer(String address, String name)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is switched on in the shadow before any device is read; both tests use this
		// same default adapter.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice(address);
		shadowOf(printer).setName(name);
		return printer;
	}

	@Test
	public void pairedPrinterIsListedAndATapReturnsItsAddress() throws Exception
	{
		BluetoothDevice printer = printer("00:11:22:AA:BB:CC", "Drukarka MPT-II");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

		DeviceListActivity activity = open();
		ListView paired = (ListView) field(activity, "mPairedDevicesListView");
		assertEquals(1, paired.getAdapter().getCount());
		TextView row = (TextView) paired.getAdapter().getView(0, null, paired);
		// A row shows the device name, a line break, then the address.
		assertEquals("Drukarka MPT-II\n00:11:22:AA:BB:CC", row.getText().toString());

		// The tap hands the address back: the activity finishes with RESULT_OK and the address in
		// EXTRA_DEVICE_ADDRESS, and Bluetooth stays on.
		paired.performItemClick(row, 0, 0);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("00:11:22:AA:BB:CC", shadowOf(activity).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		assertTrue(adapter.isEnabled());
	}

	@Test
	public void tapOnAFoundPrinterThatIsSlowToAnswerLeavesTheScreenResponsive() throws Exception
	{
		BluetoothDevice printer = printer("00:11:22:AA:BB:DD", "Drukarka nowa");
		DeviceListActivity activity = open();
		Button scan = (Button) field(activity, "mScanButton");

		// Starting a scan and then broadcasting ACTION_FOUND puts the device into the found list
		// once the main looper has run the receiver.
		scan.performClick();
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = (ListView) field(activity, "mNewDevicesListView");
		assertEquals(1, found.getAdapter().getCount());

		// The printer does not answer until it is let go.
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// The shadow socket made for this device and the Serial Port Profile UUID blocks in
		// connect until it is released.
		shadowOf(socket).blockConnect();
		long start = System.currentTimeMillis();
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		// The click must return within 2 seconds while connect is still blocked, and the scan
		// button is disabled meanwhile.
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertFalse(scan.isEnabled());

		shadowOf(socket).unblockConnect();
		// Polls up to 50 times, 100 ms apart (about 5 seconds), idling the main looper each time
		// so that work posted back to it can re-enable the button.
		for (int i = 0; i < 50 && !scan.isEnabled(); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(scan.isEnabled());
	}
}
