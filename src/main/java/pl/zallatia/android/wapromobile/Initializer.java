/*
 * Runs one startup step per call, chosen by the InitializeLevel passed in: Database creates or
 * updates the local database, Application loads configuration from the package and telephony
 * services, and DataCache rebuilds the cached dictionaries. It is a stateless singleton that
 * reaches the context through Application.getInstance(), so WaproMobileApplication.onCreate must
 * have registered the application first.
 */
package pl.zallatia.android.wapromobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;

/**
 * Runs the steps of the start (see InitializeLevel).
 */
public class Initializer
{
	private static final Initializer _instance = new Initializer();

	private Initializer()
	{
	}

	public static Initializer getInstance()
	{
		return _instance;
	}

	public void initializeElements(InitializeLevel level) throws Exception
	{
		WaproMobileApplication application = Application.getInstance().getApplication();
		Context context = application.getApplicationContext();
		// A level without a case here does nothing.
		switch (level)
		{
			case Database:
				initializeDatabase(application, context);
				break;
			case Application:
				initializeApplication(context);
				break;
			case DataCache:
				// Cleared before initialize so entries from an earlier load do not survive the
				// reload.
				CachedDictionaryManager.getInstance().clear();
				CachedDictionaryManager.getInstance().initialize();
				break;
		}
	}

	/**
	 * A missing database is created (with the demo data in a demo); an existing one gets the
	 * tables added to the schema since it was created.
	 */
	private void initializeDatabase(WaproMobileApplication application, Context context) throws Exception
	{
		DatabaseInitializer databaseInitializer = new DatabaseInitializer(context);
		if (databaseInitializer.databaseExists())
			databaseInitializer.updateSchema();
		else
			databaseInitializer.createDatabase(application.isDemoVersion());
	}

	private void initializeApplication(Context context) throws Exception
	{
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Configuration.initialize(telephonyManager, packageInfo.versionName);
		Configuration.initializeConnectionSettings(context);
	}
}
