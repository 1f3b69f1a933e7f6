/*
 * Wraps one private SharedPreferences file, the user file by default. Its typed getters return
 * fixed defaults, and its setters commit each value on the calling thread. The sort helpers build
 * a key for each screen by appending a fixed suffix to the screen name, so every screen keeps its
 * own sort column and direction in the same file.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values remembered between runs (list sorting and filters, the fingerprint login data in
 * "logData", the language code). Each put is written at once.
 */
public class SharedPreferencesManager
{
	private static final String DefaultName = "WAPROMOBILE_PREFS_USER";
	private static final String SortMappingKey = "SelectedSortMapping";
	private static final String SortVectorKey = "SortDocumentListVector";

	private final SharedPreferences _preferences;

	public SharedPreferencesManager(Context context)
	{
		this(context, DefaultName);
	}

	public SharedPreferencesManager(Context context, String name)
	{
		_preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * false when not stored.
	 */
	public boolean getBoolean(String key)
	{
		return _preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value)
	{
		// commit writes synchronously and returns only after the write, unlike apply.
		_preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * -1 when not stored.
	 */
	public int getInt(String key)
	{
		return getInt(key, -1);
	}

	public int getInt(String key, int defaultValue)
	{
		return _preferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value)
	{
		_preferences.edit().putInt(key, value).commit();
	}

	/**
	 * "" when not stored.
	 */
	public String getString(String key)
	{
		return _preferences.getString(key, "");
	}

	public void putString(String key, String value)
	{
		_preferences.edit().putString(key, value).commit();
	}

	/**
	 * Column the list of the given screen was last sorted by; "" when none.
	 */
	public String getSelectedSortMapping(String activityName)
	{
		// The key is the screen name plus the suffix: for a screen named "Orders" it is
		// "OrdersSelectedSortMapping".
		return getString(activityName + SortMappingKey);
	}

	public void setSelectedSortMapping(String activityName, String mapping)
	{
		putString(activityName + SortMappingKey, mapping);
	}

	/**
	 * Sort direction (SortDirection value) of the given screen's list; -1 when none.
	 */
	public int getSortDocumentListVector(String activityName)
	{
		// SortDirection.getType reads the -1 default as Ascending, as SortFilterTest shows, so a
		// screen with no stored direction sorts ascending.
		return getInt(activityName + SortVectorKey);
	}

	public void setSortDocumentListVector(String activityName, int direction)
	{
		putInt(activityName + SortVectorKey, direction);
	}
}
