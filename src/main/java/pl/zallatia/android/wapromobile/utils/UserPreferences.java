/*
 * Lazily created singleton that reads two strings from a private SharedPreferences file; each
 * getter fetches the preferences again from the application context, and this class only reads
 * them.
 */
package pl.zallatia.android.wapromobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import pl.zallatia.android.wapromobile.Application;

/**
 * The user context of the previous replication (login and synchronization server name), kept in
 * the preferences file WAPROMOBILE_PREFS_USER. A value never stored reads as null.
 */
public class UserPreferences
{
	private static final String PreferencesName = "WAPROMOBILE_PREFS_USER";
	private static final String PreviousLoginKey = "PreviousLogin";
	/**
	 * Key names as stored in the file; renaming them would make earlier values read as null.
	 */
	private static final String PreviousSystemAddressKey = "PreviousSystemAddress";

	private static UserPreferences _instance = null;

	private UserPreferences()
	{
	}

	/**
	 * synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized UserPreferences getInstance()
	{
		if (_instance == null)
		{
			_instance = new UserPreferences();
		}
		return _instance;
	}

	private SharedPreferences getPreferences()
	{
		return Application.getInstance().getApplication().getApplicationContext().getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
	}

	public String getPreviousLogin()
	{
		return getPreferences().getString(PreviousLoginKey, null);
	}

	public String getPreviousSystemAddress()
	{
		return getPreferences().getString(PreviousSystemAddressKey, null);
	}
}
