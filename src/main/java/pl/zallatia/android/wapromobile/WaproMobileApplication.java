/*
 * Acts as the hub the screens go through: onCreate registers this object with the Application
 * singleton, then windows are opened by looking up their activity class in a WindowType map and
 * building an intent with the standard extras. Data for a window is stored under the window type's
 * value before it opens, and open screens get increasing ids in a register. Licence, demo and
 * configuration flags live in private preferences read on every call, while replication state is
 * shared through static LiveData and a repeating alarm that starts SynchronizationService.
 */
package pl.zallatia.android.wapromobile;


import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.IApplication;
import ZallaTia.Data.SqlClient.DataBaseManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.presentation.activity.BarcodeListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.BarcodeScannerActivity;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.RegisterApplicationActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerBankAccountCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerContactCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerEditActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomersListActivity;
import pl.zallatia.android.wapromobile.activity.customer.DeliveryAddressCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.DeliveryAddressEditActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentDetailEditActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentEditActivity;
import pl.zallatia.android.wapromobile.activity.document.FinancialDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.OrderDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.TradeDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.document.WarehouseDocumentListActivity;
import pl.zallatia.android.wapromobile.activity.printing.DeviceListActivity;
import pl.zallatia.android.wapromobile.activity.report.ReportDetailActivity;
import pl.zallatia.android.wapromobile.activity.report.ReportsActivity;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.activity.usermessage.UserMessageCardActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.chooseFile.ChooseFileActivity;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationService;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * The application object: opens the windows by their WindowType, keeps the data handed to them,
 * registers the open screens and holds the licence, demo and replication state.
 */
public class WaproMobileApplication extends android.app.Application implements IApplication
{
	private static final String LogTag = "WaproMobileApplication";
	private static final String CrashReportFileName = "crash_report.txt";
	/**
	 * Request code of the service PendingIntent; starting the alarm and checking for it must use
	 * the same code, or the lookup in isRepeatingReplicationService finds nothing.
	 */
	private static final int RepeatingReplicationRequestCode = 5;
	/**
	 * Calling activities receive the scanner result in onActivityResult under this request code.
	 */
	private static final int BarcodeScannerRequestCode = 666;

	/**
	 * Activity class of each window type that has a screen in this code base; a window type
	 * without one opens nothing.
	 */
	private static final Map<WindowType, Class<? extends Activity>> _windowClasses = new HashMap<WindowType, Class<? extends Activity>>();

	/**
	 * Filled once when the class loads; the map is private and only read afterwards, by getIntent.
	 */
	static
	{
		_windowClasses.put(WindowType.Login, LoginActivity.class);
		_windowClasses.put(WindowType.Configuration, ConfigurationActivity.class);
		_windowClasses.put(WindowType.RegisterApplication, RegisterApplicationActivity.class);
		_windowClasses.put(WindowType.ChooseFile, ChooseFileActivity.class);
		_windowClasses.put(WindowType.DeviceList, DeviceListActivity.class);
		_windowClasses.put(WindowType.CustomersList, CustomersListActivity.class);
		_windowClasses.put(WindowType.CustomerCard, CustomerCardActivity.class);
		_windowClasses.put(WindowType.CustomerEdit, CustomerEditActivity.class);
		_windowClasses.put(WindowType.CustomerContactCard, CustomerContactCardActivity.class);
		_windowClasses.put(WindowType.CustomerBankAccountCard, CustomerBankAccountCardActivity.class);
		_windowClasses.put(WindowType.DeliveryAddressEdit, DeliveryAddressEditActivity.class);
		_windowClasses.put(WindowType.DeliveryAddressCard, DeliveryAddressCardActivity.class);
		_windowClasses.put(WindowType.FinanceDocument, FinancialDocumentListActivity.class);
		_windowClasses.put(WindowType.WarehouseDocument, WarehouseDocumentListActivity.class);
		_windowClasses.put(WindowType.OrderDocument, OrderDocumentListActivity.class);
		_windowClasses.put(WindowType.TradeDocument, TradeDocumentListActivity.class);
		_windowClasses.put(WindowType.DocumentEdit, DocumentEditActivity.class);
		_windowClasses.put(WindowType.DocumentDetailEdit, DocumentDetailEditActivity.class);
		_windowClasses.put(WindowType.FinDocumentEdit, FinancialDocumentEditActivity.class);
		_windowClasses.put(WindowType.UserMessageCard, UserMessageCardActivity.class);
		_windowClasses.put(WindowType.Reports, ReportsActivity.class);
		_windowClasses.put(WindowType.ReportDetail, ReportDetailActivity.class);
		_windowClasses.put(WindowType.RouteDetailCard, RouteDetailCardActivity.class);
		_windowClasses.put(WindowType.BarcodesList, BarcodeListActivity.class);
	}

	/**
	 * Replication state shared with the synchronization service. postValue may be called from any
	 * thread; the value reaches getValue on the main thread.
	 */
	private static final MutableLiveData<Boolean> _replicationBlocked = new MutableLiveData<Boolean>();
	/**
	 * Whether replication must restart, shared the same way as the blocked flag.
	 */
	private static final MutableLiveData<Boolean> _replicationRestartRequired = new MutableLiveData<Boolean>();

	private static final String CloseText = "Zamknij";

	/**
	 * Hand-over between screens: the NIP of a customer being added from a document, and which
	 * role (recipient or supplier) the customer edited from an order takes.
	 */
	public String NewCustomerNip = "";
	public boolean RequestRecipient = false;
	public boolean RequestSupplier = false;
	public boolean isContactDataChanged = false;

	/**
	 * volatile so a flag set on one thread is seen by others without locking.
	 */
	private volatile boolean _initialized = false;
	/**
	 * Data handed to windows, one slot per window id; storing again under the same id replaces the
	 * earlier value.
	 */
	private final SparseArray<Object> _containerData = new SparseArray<Object>();
	/**
	 * Open screens keyed by the ids addActivity hands out, not by window id.
	 */
	private final SparseArray<Activity> _activities = new SparseArray<Activity>();
	/**
	 * Last id handed out; the first registered screen gets 1, and ids are not reused.
	 */
	private int _lastActivityId = 0;
	/**
	 * Last value read by getLastOpenDayReport, returned again when a later read fails.
	 */
	private Integer _lastOpenDayReportId = null;

	//<editor-fold desc="Lifecycle">
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Registered before anything else so Initializer, Variant, Version and the other users of
		// Application.getInstance().getApplication() can reach this object.
		Application.getInstance().setApplication(this);
		createNotificationChannels();
	}

	/**
	 * The channels the replication service and the visit reminders post their notifications on.
	 */
	private void createNotificationChannels()
	{
		// Notification channels exist only from Android 8.0. Creating a channel whose id already
		// exists does not add a second one, so this can run on every start.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			android.app.NotificationManager manager = getSystemService(android.app.NotificationManager.class);
			// These ids must match the channel ids used when the notifications are posted.
			manager.createNotificationChannel(new android.app.NotificationChannel("replicationNotificationChannel", "Replikacja",
					android.app.NotificationManager.IMPORTANCE_LOW));
			manager.createNotificationChannel(new android.app.NotificationChannel("reminderNotificationChannel", "Przypomnienia o wizytach",
					android.app.NotificationManager.IMPORTANCE_DEFAULT));
		}
	}
	//</editor-fold>

	//<editor-fold desc="State">
	public static MutableLiveData<Boolean> isReplicationBlocked()
	{
		return _replicationBlocked;
	}

	public static MutableLiveData<Boolean> isReplicationRestartRequired()
	{
		return _replicationRestartRequired;
	}

	public boolean isInitialized()
	{
		return _initialized;
	}

	public void setInitialized(boolean initialized)
	{
		_initialized = initialized;
	}

	private SharedPreferences getLicencePreferences()
	{
		return getSharedPreferences(Const.SHPREF_LICENCE_CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * A fresh install is a demo until it is registered.
	 */
	public boolean isDemoVersion()
	{
		return getLicencePreferences().getBoolean(Const.SHPref_app_DemoVersion, true);
	}

	public void setDemoVersion(boolean demoVersion)
	{
		// commit blocks until the flag is written, so a restart right after still sees it.
		getLicencePreferences().edit().putBoolean(Const.SHPref_app_DemoVersion, demoVersion).commit();
	}

	/**
	 * Set only by the licence window's result (setAcceptLicence).
	 */
	public boolean isLicenceAccepted()
	{
		return getLicencePreferences().getBoolean(Const.SHPref_licence_isLicenced, false);
	}

	public void setAcceptLicence()
	{
		getLicencePreferences().edit().putBoolean(Const.SHPref_licence_isLicenced, true).commit();
	}

	/**
	 * Read from the file on each call, so it holds what other screens have saved.
	 */
	public AppConfigurationPref getAppConfigurationPrefs()
	{
		return new AppConfigurationPref(getApplicationContext());
	}

	/**
	 * True once anything has been saved in the application configuration.
	 */
	public boolean existsAppConfigurationPrefs()
	{
		// getAll is empty when the file has no keys, which is the case before the first save.
		return !getSharedPreferences(Const.SHPREF_APP_CONFIG, Context.MODE_PRIVATE).getAll().isEmpty();
	}

	public Date getCurrentDate()
	{
		// Midnight of today in the device's time zone, for comparing dates without the time part.
		return SysUtils.getDateWithoutTime(new Date());
	}

	public Date getCurrentDateTime()
	{
		return new Date();
	}

	public File getCrashReportFile()
	{
		// Lies in the app's private files directory, so no storage permission is involved.
		return new File(getFilesDir(), CrashReportFileName);
	}
	//</editor-fold>

	//<editor-fold desc="Container data">
	public void addContainerData(int windowId, Object data)
	{
		// The lock keeps reads and writes from different threads apart, as SparseArray has no
		// locking of its own.
		synchronized (_containerData)
		{
			_containerData.put(windowId, data);
		}
	}

	public Object getContainerData(int windowId)
	{
		synchronized (_containerData)
		{
			// Returns null when nothing was stored for the id.
			return _containerData.get(windowId);
		}
	}
	//</editor-fold>

	//<editor-fold desc="Activity register">
	/**
	 * Registers an open screen and returns its unique id, which removeActivity takes back.
	 */
	public int addActivity(int windowId, Activity activity)
	{
		synchronized (_activities)
		{
			// Incremented under the same lock as the put, so two screens registering at once never
			// share an id.
			_lastActivityId++;
			_activities.put(_lastActivityId, activity);
			return _lastActivityId;
		}
	}

	public void removeActivity(int activityId, boolean success)
	{
		synchronized (_activities)
		{
			// An id that is not registered is ignored.
			_activities.remove(activityId);
		}
	}
	//</editor-fold>

	//<editor-fold desc="Windows">
	/**
	 * The intent that opens the window, with the extras BaseActivity reads; null when the window
	 * type has no screen.
	 */
	public Intent getIntent(WindowType windowType, boolean hideTitleBar)
	{
		// Window types missing from _windowClasses give null here and are only logged.
		Class<? extends Activity> activityClass = _windowClasses.get(windowType);
		if (activityClass == null)
		{
			Log.w(LogTag, "Brak okna dla " + windowType.name());
			return null;
		}
		Intent intent = new Intent();
		intent.setClass(this, activityClass);
		// windowId carries the window type's value, the key under which callers such as
		// BarcodeChooseListener store data with addContainerData.
		intent.putExtra("windowId", windowType.getValue());
		intent.putExtra("hideTitleBar", hideTitleBar);
		intent.putExtra("showProgress", false);
		intent.putExtra("loadBackground", false);
		intent.putExtra("blockBackButton", false);
		return intent;
	}

	public void startActivity(WindowType windowType)
	{
		startActivity(windowType, false);
	}

	public void startActivity(WindowType windowType, boolean hideTitleBar)
	{
		Intent intent = getIntent(windowType, hideTitleBar);
		if (intent != null)
		{
			// Needed because the start comes from the application context, not from an activity;
			// Android refuses such a start without a new-task flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public void startActivityForResult(Context context, WindowType windowType, int requestCode)
	{
		Intent intent = getIntent(windowType, false);
		// context must be an Activity, since the result is delivered to its onActivityResult with
		// requestCode; a null intent starts nothing.
		if (intent != null)
			((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	public void showBarcodeScanner(Activity activity)
	{
		Intent intent = new Intent();
		intent.setClass(activity, BarcodeScannerActivity.class);
		activity.startActivityForResult(intent, BarcodeScannerRequestCode);
	}
	/**
	 * Shows the pictures in a dialog, side by side and scrolled to the selected one.
	 */
	public void showImage(Context context, List<? extends IBinaryFile> files, IBinaryFile selectedFile, String title,
			String description) throws Exception
	{
		LinearLayout gallery = new LinearLayout(context);
		gallery.setOrientation(LinearLayout.HORIZONTAL);
		final HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.addView(gallery);
		int selectedIndex = 0;
		// Each picture uses its full content when present and falls back to the thumbnail
		// otherwise.
		for (int i = 0; i < files.size(); i++)
		{
			IBinaryFile file = files.get(i);
			byte[] content = file.getValue();
			Bitmap bitmap = content != null ? BitmapFactory.decodeByteArray(content, 0, content.length) : file.getThumbnail();
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setImageBitmap(bitmap);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			gallery.addView(imageView);
			// The selected picture is found by identity, so an equal but different object leaves
			// the view at the first picture.
			if (file == selectedFile)
				selectedIndex = i;
		}
		final int scrollIndex = selectedIndex;
		// The scroll waits until after layout, because before layout every child's getLeft is 0.
		// With an empty list the count check skips the scroll.
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout content = (LinearLayout) scrollView.getChildAt(0);
				if (scrollIndex < content.getChildCount())
					scrollView.scrollTo(content.getChildAt(scrollIndex).getLeft(), 0);
			}
		});

		Dialog.Builder builder = new Dialog.Builder(context);
		// The title falls back to the description, then to empty text.
		builder.setTitle(title != null ? title : (description != null ? description : ""));
		builder.setContentView(scrollView);
		builder.setCancelButtonText(CloseText);
		Dialog dialog = builder.create();
		// Only the cancel button, labelled with CloseText, stays, so the dialog has a single close
		// action.
		dialog.setLeftButtonVisible(false);
		dialog.show();
	}
	//</editor-fold>

	//<editor-fold desc="Data">
	/**
	 * Removes the local database and creates it again, empty (or with the demo data in a demo),
	 * then reloads the cached dictionaries.
	 */
	public void clearDatabase() throws Exception
	{
		DataBaseManager dataBaseManager = DataBaseManager.getInstance(getApplicationContext());
		// The connector is released before the file is deleted so no open connection holds the old
		// database.
		dataBaseManager.getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
		deleteDatabase(Configuration.getDatabaseName());
		new DatabaseInitializer(getApplicationContext()).createDatabase(isDemoVersion());
		// Cached dictionaries are rebuilt last, so they load from the new database rather than
		// keeping the deleted data.
		reloadCachedDictionary();
	}

	public void reloadCachedDictionary()
	{
		// Same clear-then-initialize sequence as the DataCache start step.
		CachedDictionaryManager.getInstance().clear();
		CachedDictionaryManager.getInstance().initialize();
	}

	/**
	 * Reads the id of the newest day report that is not closed yet; null when there is none.
	 */
	public Integer getLastOpenDayReport()
	{
		try
		{
			// max over the open reports picks the one with the highest id; with no open report max
			// gives null and so does this method.
			Object value = DataBaseManager.getInstance(getApplicationContext())
					.getDbManager(Configuration.getDatabaseName())
					.getDbConnector()
					.executeScalar("select max(DayReportId) from dbo_DayReport where EndDate is null");
			_lastOpenDayReportId = value == null ? null : ((Number) value).intValue();
		}
		catch (Exception e)
		{
			// After a failure the method returns the value from the last successful read, or null
			// if there was none.
			ExceptionHandler.handleException(e);
		}
		return _lastOpenDayReportId;
	}
	//</editor-fold>

	//<editor-fold desc="Repeating replication">
	private PendingIntent getReplicationPendingIntent(int flags)
	{
		Intent intent = new Intent();
		intent.setClass(this, SynchronizationService.class);
		// FLAG_IMMUTABLE is added to every flag set, since apps targeting Android 12 and later
		// must state a PendingIntent's mutability.
		return PendingIntent.getService(this, RepeatingReplicationRequestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	public boolean isRepeatingReplicationService()
	{
		// FLAG_NO_CREATE returns an existing matching PendingIntent or null, so this tells whether
		// the alarm's intent exists without creating one.
		return getReplicationPendingIntent(PendingIntent.FLAG_NO_CREATE) != null;
	}

	/**
	 * Runs the synchronization service every repl_interval minutes (the replication settings).
	 */
	public void startRepeatingReplicationService()
	{
		int minutes = new ReplicationPref(getApplicationContext()).getInterval();
		// An interval of 0 or less schedules nothing.
		if (minutes <= 0)
			return;
		// Multiplied as long; for example 15 minutes gives 900000 ms, and the first run comes one
		// interval from now.
		long interval = minutes * 60000L;
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Inexact repeating lets the system shift runs to batch them; ELAPSED_REALTIME_WAKEUP
		// counts time while asleep and wakes the device. Setting it again with the same
		// PendingIntent replaces the earlier alarm, and FLAG_UPDATE_CURRENT keeps that
		// PendingIntent rather than making a new one.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
				interval, getReplicationPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));
	}
	//</editor-fold>
}
