/*
 * Checks DeviceListActivity with Robolectric's Bluetooth shadows. One paired device is set up on
 * an enabled adapter, the app is initialised to the database level and flagged as initialised, and
 * the activity is built from the intent the application sends for WindowType.DeviceList. The
 * private paired-devices list is read by reflection, and its only row must show the device name
 * and address on two lines. Clicking that row must finish the activity with RESULT_OK and the
 * address in EXTRA_DEVICE_ADDRESS, and leave the adapter enabled.
 */
package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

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
	@Test
	public void pairedPrinterIsListedAndATapReturnsItsAddress() throws Exception
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled and its paired set filled before the activity starts, so the list
		// is built from them.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(printer).setName("Drukarka MPT-II");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

		// As after the login, where the printer settings are.
		WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		// Both calls come before startActivity, so the application opens the window in its set-up
		// state.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		app.setInitialized(true);
		app.startActivity(WindowType.DeviceList);
		// The intent is taken from the shadow application, so the activity is built from exactly
		// what startActivity sent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();

		// The list view field is private, so it is reached by reflection. Renaming the field in
		// the activity breaks this lookup.
		Field field = DeviceListActivity.class.getDeclaredField("mPairedDevicesListView");
		field.setAccessible(true);
		ListView paired = (ListView) field.get(activity);
		assertEquals(1, paired.getAdapter().getCount());
		TextView row = (TextView) paired.getAdapter().getView(0, null, paired);
		assertEquals("Drukarka MPT-II\n00:11:22:AA:BB:CC", row.getText().toString());

		// Position 0 with id 0 picks the only paired device.
		paired.performItemClick(row, 0, 0);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("00:11:22:AA:BB:CC", shadowOf(activity).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		// Picking a device leaves Bluetooth switched on.
		assertTrue(adapter.isEnabled());
	}
}
