/*
 * Loads the stored edition on the first getVersion and caches it statically; setVersion replaces
 * the cache and persists it, both synchronized so the first read happens only once.
 */
package pl.zallatia.android.wapromobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Edition of the installed application, kept in the SHPREF_VERSION_CONFIG preferences so it
 * survives a restart. A fresh install is Bussines.
 */
public class Version
{
	private static ApplicationVersion _version = null;

	public static synchronized ApplicationVersion getVersion()
	{
		if (_version == null)
		{
			SharedPreferences preferences = getPreferences();
			// Bussines is the fallback only while nothing is stored under SHPref_version.
			_version = ApplicationVersion.getVersion(preferences.getInt(Const.SHPref_version, ApplicationVersion.Bussines.getValue()));
		}
		return _version;
	}

	public static synchronized void setVersion(ApplicationVersion version)
	{
		_version = version;
		getPreferences().edit().putInt(Const.SHPref_version, version.getValue()).commit();
	}

	private static SharedPreferences getPreferences()
	{
		// Needs the application registered with Application, so it works only after
		// WaproMobileApplication.onCreate.
		return Application.getInstance().getApplication().getApplicationContext()
				.getSharedPreferences(Const.SHPREF_VERSION_CONFIG, Context.MODE_PRIVATE);
	}
}
