/*
 * Lets the user pick a Bluetooth device: bonded devices fill the top list, and unbonded devices
 * found by a scan fill the bottom list. A repeating main-thread timer reloads the bonded list so
 * that pairings made elsewhere appear. A broadcast receiver collects discovery results only while
 * a scan started from the scan button is running. Tapping a found device opens a short-lived
 * connection on a worker thread. Tapping a bonded device returns its address in a RESULT_OK
 * intent. Long-pressing a bonded device opens a menu that unpairs it.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Panel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.utils.bluetooth.BluetoothManager;
import pl.zallatia.android.wapromobile.utils.connection.BluetoothConnection;

public class DeviceListActivity extends BaseActivity {
	// Return Intent extra
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Request code for the system enable-Bluetooth prompt started in onStart; onActivityResult
	 * matches on it.
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	// Manager Bluetooth
	private BluetoothAdapter mBtAdapter;

	private ListView mPairedDevicesListView = null;

	private ListView mNewDevicesListView = null;

	/**
	 * Both lists are final and are handed to their adapters once, so later clear/addAll/add calls
	 * reach the screen through notifyDataSetChanged without rebinding.
	 */
	private final List<BluetoothDevice> mListNewDevice = new ArrayList<>();
	private final List<BluetoothDevice> mListPairedDevice = new ArrayList<>();

	private DeviceListAdapter mNewDevicesArrayAdapter = null;

	private DeviceListAdapter mPairedDevicesArrayAdapter = null;

	/**
	 * Set by a long-press on the paired list and read by the unpair menu item; it stays set after
	 * the menu closes.
	 */
	private BluetoothDevice mSelectedDevice = null;

	private Context mContext;
	private Label mLabelOtherDevice = null;

	private Button mScanButton = null;
	/**
	 * True while a scan runs; onPrepareOptionsMenu then adds no items.
	 */
	private boolean mHideMenu = false;
	/**
	 * Set by doDiscovery and cleared when discovery finishes; ACTION_FOUND results are collected
	 * only while it is true.
	 */
	private boolean mAddToAdapter = false;
	
	private Handler mTimerUpdateHandler;
	/**
	 * Ticks counted since the last timed reload of the paired list.
	 */
	private int mCurrentTime = 0;
	private ContextMenu mContextMenu = null;

	/**
	 * With SECONDS_BETWEEN_REFRESH = 1 the counter goes 0 → 1 on one tick and resets with a reload
	 * on the next, so the paired list reloads on every second one-second tick.
	 */
	private final Runnable mTimerUpdateTask = new Runnable() {
		@Override
		public void run() {
			if (mCurrentTime < SECONDS_BETWEEN_REFRESH) {
				mCurrentTime++;
			} else {
				mCurrentTime = 0;
				loadPairedDevice();
			}

			// The task reposts itself each second until onStop removes it.
			mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
		}
	};
	private static final String SEARCH_DEVICE_TITLE = "Wyszukiwanie urządzeń ...";
	private static final String CHOOSE_DEVICE_TITLE = "Wybierz urządzenie";
	private static final int SECONDS_BETWEEN_REFRESH = 1; 

	/**
	 * The third lambda argument is the list position.
	 */
	private final AdapterView.OnItemClickListener mNewDeviceClickListener = (av, v, arg2, arg3) -> handleNewDeviceClicked(arg2);

	private final AdapterView.OnItemClickListener mPairedDeviceClickListener = (av, v, arg2, arg3) -> handlePairedDeviceClicked(arg2);

	/**
	 * Not final because unregisterReceiver sets it to null to mark it unregistered, so a repeated
	 * call does nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleOnReceive(intent);
		}
	};

	private final View.OnClickListener mOnSearchClickListener = v -> doDiscovery();

	private final MenuItem.OnMenuItemClickListener mMenuItemDiscoverableClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			BluetoothManager.ensureDiscoverable(mContext, 300);

			return true;
		}
	};

	private final MenuItem.OnMenuItemClickListener mMenuItemSettingsClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			BluetoothManager.showBluetoothSettings(mContext);

			return true;
		}
	};

	/**
	 * The index is ignored because the menu holds one item.
	 */
	private final OnItemClicked mOnContextMenuUnpairedClicked = index -> {
		if (mSelectedDevice != null){
			BluetoothManager.unpairDevice(mSelectedDevice);
		}
	};

	private final AdapterView.OnItemLongClickListener pairedDevicesLVLongClick = (parent, view, position, id) -> {
		try {
			// The row may be the null placeholder added by loadPairedDevice, which is skipped
			// below.
			BluetoothDevice bluetoothDevice = (BluetoothDevice) mPairedDevicesArrayAdapter.getItem(position);
			
			if (bluetoothDevice != null) {
				if(mContextMenu!=null){
					mSelectedDevice = bluetoothDevice;					
					String address = bluetoothDevice.getAddress();
					mContextMenu.setTitle(address);
					mContextMenu.show();				
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		
		// Returning true consumes the long press, so the item click listener does not also fire
		// for the same touch.
		return true;
	};
	private static final CharSequence TITLE_TEXT = "Parowanie urządzenia";
	private static final int BACKGROUND_COLOR = Color.WHITE;
	private static final CharSequence MENU_LABEL_DISCOVERABLE = "Widoczność";
	private static final CharSequence MENU_LABEL_SETTINGS = "Konfiguracja";
	private static final CharSequence MSG_BLUETOOTH_ON = "Włącz bluetooth!";
	private static final CharSequence MSG_BLUETOOTH_NOT_LIVE = "Bluetooth nie został włączony.";
	private static final CharSequence SCAN_BUTTON_TEXT = "Wyszukaj urządzenia";
	private static final CharSequence PAIRED_DEVICE_TEXT = "Połączone urządzenia";
	private static final CharSequence OTHER_DEVICE_TEXT = "Dostępne urządzenia";
	private static final CharSequence UNPAIRED_TEXT = "Anuluj powiązanie";
	private static final Float CONTEXT_MENU_ITEM_TEXT_SIZE = 24f;
	private static final float TEXT_SIZE = 14f;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress spinner stays hidden until doDiscovery shows it.
		setSupportProgressBarIndeterminateVisibility(false);
		mContext = this;
		setWindowTitle(TITLE_TEXT.toString());
		try {
			// If building the menu throws, the exception is handled here and the long-press
			// handler's null check on mContextMenu decides whether a menu appears.
			createContextMenu();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		// The default result is cancelled, so leaving without a choice reports RESULT_CANCELED;
		// only handlePairedDeviceClicked replaces it.
		setResult(Activity.RESULT_CANCELED);

		LinearLayout mainContainer = new LinearLayout(this);
		mainContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mainContainer.setPadding(0, 0, DisplayMeasure.getInstance().scalePixelLength(6),0);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setBackgroundColor(BACKGROUND_COLOR);
		
		Panel listPane = new Panel(this);
		listPane.setOrientation(LinearLayout.VERTICAL);
		listPane.setPadding(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(4),
				DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5));
		listPane.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		mScanButton = new Button(this);
		mScanButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mScanButton.setOnClickListener(mOnSearchClickListener);
		mScanButton.setText(SCAN_BUTTON_TEXT);

		Panel separatorPanel1 = new Panel(this);
		separatorPanel1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		separatorPanel1.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), 0, 0);
		separatorPanel1.addView(mScanButton);

		mPairedDevicesListView = new ListView(this,false);
		// Both lists use weight 1, so they split the height left after the labels and separator
		// equally.
		mPairedDevicesListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
		mPairedDevicesListView.setOnItemClickListener(mPairedDeviceClickListener);
		mPairedDevicesListView.setBackgroundColor(BACKGROUND_COLOR);
		mPairedDevicesListView.setCacheColorHint(BACKGROUND_COLOR);
		mPairedDevicesListView.setOnItemLongClickListener(pairedDevicesLVLongClick);
		mPairedDevicesListView.setScrollbarFadingEnabled(false);

		Panel separatorPanel = new Panel(mContext);
		separatorPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, DisplayMeasure.getInstance().scalePixelLength(1)));
		separatorPanel.setBackgroundColor(ColorManager.BackgroundGrayColor);

		mNewDevicesListView = new ListView(this);
		mNewDevicesListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
		mNewDevicesListView.setOnItemClickListener(mNewDeviceClickListener);
		mNewDevicesListView.setBackgroundColor(BACKGROUND_COLOR);
		mNewDevicesListView.setCacheColorHint(BACKGROUND_COLOR);
		mNewDevicesListView.setScrollbarFadingEnabled(false);

		final Label pairedDevicesLabel = new Label(this);
		pairedDevicesLabel.setBackgroundColor(ColorManager.ColorPrimary);
		pairedDevicesLabel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pairedDevicesLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(2),
				DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(5));
		pairedDevicesLabel.setTextSize(TEXT_SIZE);

		SpannableString content2 = new SpannableString(PAIRED_DEVICE_TEXT);
		content2.setSpan(new StyleSpan(Typeface.BOLD), 0, content2.length(), 0);
		pairedDevicesLabel.setText(content2);
		pairedDevicesLabel.setTextColor(Color.WHITE);
		pairedDevicesLabel.setEllipsize(TextUtils.TruncateAt.END);

		mLabelOtherDevice = new Label(this);
		mLabelOtherDevice.setBackgroundColor(ColorManager.ColorPrimary);
		mLabelOtherDevice.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mLabelOtherDevice.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(2),
				DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(5));
		mLabelOtherDevice.setTextSize(TEXT_SIZE);

		SpannableString content = new SpannableString(OTHER_DEVICE_TEXT);
		content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
		mLabelOtherDevice.setText(content);
		mLabelOtherDevice.setTextColor(Color.WHITE);
		mLabelOtherDevice.setEllipsize(TextUtils.TruncateAt.END);
		// Hidden until the first scan starts.
		mLabelOtherDevice.setVisibility(View.GONE);

		// getDefaultAdapter returns null on hardware without Bluetooth; only onPrepareOptionsMenu
		// and finish check for null.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		listPane.addView(pairedDevicesLabel);
		listPane.addView(mPairedDevicesListView);
		listPane.addView(separatorPanel);
		listPane.addView(mLabelOtherDevice);
		listPane.addView(mNewDevicesListView);

		mainContainer.addView(separatorPanel1);
		mainContainer.addView(listPane);

		// Registered here and unregistered in finish.
		registerReceiver();

		// The no-argument Handler binds to the main thread's looper, so the timer task runs on the
		// UI thread and may update the list.
		mTimerUpdateHandler = new Handler();

		setContentView(mainContainer);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (!mHideMenu) {
			if (mBtAdapter != null) {
				// The visibility item is offered only when the adapter is not already connectable
				// and discoverable.
				if (mBtAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
					MenuItem itMakeDiscoverable;
					itMakeDiscoverable = menu.add(0, 0, 0, MENU_LABEL_DISCOVERABLE);
					itMakeDiscoverable.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.widocznosc, null));
					itMakeDiscoverable.setOnMenuItemClickListener(mMenuItemDiscoverableClickListener);
				}

			}

			MenuItem itemBTSettings;
			// The settings item is added whenever the menu is not hidden by a running scan.
			itemBTSettings = menu.add(0, 0, 0, MENU_LABEL_SETTINGS);
			itemBTSettings.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_configure, null));
			itemBTSettings.setOnMenuItemClickListener(mMenuItemSettingsClickListener);
		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		loadPairedDevice();

		// Posting runs the task at once; with the counter at 0 it only increments, so the first
		// timed reload comes about a second later.
		mTimerUpdateHandler.post(mTimerUpdateTask);

		// The list was loaded before this check, so it may show the state before Bluetooth was
		// enabled until a later timer tick.
		if (!mBtAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			return;
		}

	}

	@Override
	public void onStop() {
		// Stops the reload timer; mCurrentTime is kept, so after a restart the first reload may
		// come one tick sooner.
		mTimerUpdateHandler.removeCallbacks(mTimerUpdateTask);

		super.onStop();
	}

	@Override
	public void finish() {

		if (mBtAdapter != null) {
			// A scan left running would keep delivering broadcasts after the screen closes.
			mBtAdapter.cancelDiscovery();
		}

		unregisterReceiver();

		super.finish();
	}

	@Override
	public void onDestroy() {
		try {
			if (mNewDevicesListView != null) {
				DeviceListAdapter adapter = (DeviceListAdapter) mNewDevicesListView.getAdapter();

				if (adapter != null) {
					adapter.clear();
					// finalize is declared to throw Throwable, which is why the catch below takes
					// Throwable.
					adapter.finalize();
				}
			}

			if (mPairedDevicesListView != null) {
				DeviceListAdapter adapter = (DeviceListAdapter) mPairedDevicesListView.getAdapter();

				if (adapter != null) {
					adapter.clear();
					adapter.finalize();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ENABLE_BT) {
			// Only a refused request shows a message; after an accepted request the timer's next
			// reload updates the paired list.
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, MSG_BLUETOOTH_NOT_LIVE, Toast.LENGTH_SHORT).show();
			}
		}
	}

    private void createContextMenu() throws Exception{
    	// Reuses an existing menu; the unpair item is added every time this runs.
    	if(mContextMenu == null){
    		mContextMenu = new ContextMenu(this);
    	}
		mContextMenu.setHideButtons(true);		
		
		ContextMenuItem contextMenuItem;
		contextMenuItem = new ContextMenuItem(mContext);
		contextMenuItem.setText(UNPAIRED_TEXT);
		contextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
		contextMenuItem.setOnItemClicked(mOnContextMenuUnpairedClicked);
    
		mContextMenu.addControl(contextMenuItem, null);
	}
	
	// rejestrowanie listenera BroadCaster'a
	private void registerReceiver() {
		// uruchomienie nasuchiwania
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered twice with separate filters; both actions reach
		// handleOnReceive, and the single unregisterReceiver call in finish removes it.
		registerReceiver(mReceiver, filter);

		// uruchomienie nasuchiwania SCAN_FINISHED
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
	}

	private void setPairedDeviceAdapter() {
		// The adapter is created once over mListPairedDevice; later calls only signal that the
		// list changed.
		if (mPairedDevicesArrayAdapter == null) {
			mPairedDevicesArrayAdapter = new DeviceListAdapter(this, mListPairedDevice);
			mPairedDevicesListView.setAdapter(mPairedDevicesArrayAdapter);
		} else {
			mPairedDevicesArrayAdapter.notifyDataSetChanged();
		}
	}
	
	private void setNewDeviceAdapter() {
		if (mNewDevicesArrayAdapter == null) {
			mNewDevicesArrayAdapter = new DeviceListAdapter(this, mListNewDevice);
			mNewDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		} else {
			mNewDevicesArrayAdapter.notifyDataSetChanged();
		}
	}

	private void loadPairedDevice() {
		// jeżeli istnieją skojarzone urzadzenia, wpisujemy je do "mListPairedDevice"
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		mListPairedDevice.clear(); 
		if (pairedDevices.size() > 0) {
			mListPairedDevice.addAll(pairedDevices);	
		}else{
			// With no bonded devices a single null entry is listed; the click and long-press
			// handlers ignore null items, so it cannot be chosen.
			mListPairedDevice.add(null);
		}
		
		setPairedDeviceAdapter();
	}

	private void unregisterReceiver() {
		// A null receiver means it was already unregistered by an earlier finish.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void doDiscovery() {
		// Discovery cannot start with Bluetooth off, so the user is told to switch it on and
		// nothing changes.
		if (!mBtAdapter.isEnabled()) {
			Toast.makeText(this, MSG_BLUETOOTH_ON, Toast.LENGTH_LONG).show();
			return;
		}

		mScanButton.setEnabled(false);
		mHideMenu = true;

		// The adapter exists only after the first device has been found, so on the first scan
		// there is nothing to clear.
		if (mNewDevicesArrayAdapter != null) {
			mNewDevicesArrayAdapter.clear();
		}
		
		setSupportProgressBarIndeterminateVisibility(true);
		setWindowTitle(SEARCH_DEVICE_TITLE);

		mLabelOtherDevice.setVisibility(View.VISIBLE);

		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		// Set just before starting so that found broadcasts from this scan are collected; the
		// finished broadcast clears it.
		mAddToAdapter = true;
		mBtAdapter.startDiscovery();
	}

	private void handleNewDeviceClicked(int position) {
		// A running scan is stopped before the connection attempt.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
				
		// Found devices are added only when non-null, but the result is still checked before use.
		BluetoothDevice bluetoothDevice = (BluetoothDevice) mNewDevicesArrayAdapter.getItem(position);

		if (bluetoothDevice != null) {
			mScanButton.setEnabled(false);
			String address = bluetoothDevice.getAddress();
			// The connection is started here; waiting for it happens on a worker thread because
			// the loop sleeps between checks.
			BluetoothConnection connection = new BluetoothConnection(getContentView().getContext());
			connection.connect(address);
			new Thread(() -> {
				int connTimeout = PrinterConfiguration.DefaultConnectTimeout*2;
			
				try {
					// Polls every 500 ms, off the UI thread. Because of the pre-decrement, it runs at
					// most connTimeout - 1 sleeps. With DefaultConnectTimeout = 10 that is 19 sleeps,
					// about 9.5 s. The connection is closed again as soon as it is up.
					while( (!connection.isConnected()) && --connTimeout > 0 )
						Thread.sleep(500);
				
					if(connection.isConnected())
						connection.disconnect();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				} finally
				{
					// Views must be changed on the UI thread; placing this in finally re-enables
					// the scan button after success, timeout or an exception.
					runOnUiThread(() -> mScanButton.setEnabled(true));
				}
			}).start();
		}
	}

	private void handlePairedDeviceClicked(int position) {
		// Any running scan is cancelled before the device is returned.
		mBtAdapter.cancelDiscovery();

		BluetoothDevice bluetoothDevice = (BluetoothDevice) mPairedDevicesArrayAdapter.getItem(position);
		
		// Null means the placeholder row, which returns nothing.
		if (bluetoothDevice != null) {
			String address = bluetoothDevice.getAddress();
			
			try {
				// Bluetooth is switched off and on again with one-second pauses before the address
				// is returned; the sleeps run on the main thread, so the click handler returns
				// only after about two seconds.
				if (mBtAdapter.isEnabled()) {
					mBtAdapter.disable();
				}
				
				Thread.sleep(1000);
			    
			    mBtAdapter.enable();
			    
			    Thread.sleep(1000);
			} catch (InterruptedException e) {
				ExceptionHandler.handleException(e);
			}

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

			// finish below also cancels discovery and unregisters the receiver before the caller
			// receives this result.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private void handleOnReceive(Intent intent)
	{
		String action = intent.getAction();

		// kiedy device jest odnaleziony
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(device != null){
				if(mAddToAdapter){
					// Bonded devices are skipped because the paired list already shows them.
					if(device.getBondState() != BluetoothDevice.BOND_BONDED)
					{
						mListNewDevice.add(device);
					}
				}
			}
			// kiedy zakończono szukać nowych urządzeń
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// The scan has ended, so the UI leaves the searching state and allows a new scan.
			setSupportProgressBarIndeterminateVisibility(false);
			setWindowTitle(CHOOSE_DEVICE_TITLE);
			
			mHideMenu = false;
			mAddToAdapter = false;

			mScanButton.setEnabled(true);
		}
		
		// The list is refreshed only while collecting; the finished branch clears mAddToAdapter
		// first, so that broadcast never refreshes it, and the first found device creates the
		// adapter.
		if(mAddToAdapter && mListNewDevice.size() > 0){
			setNewDeviceAdapter();
		}
		
	}
}
