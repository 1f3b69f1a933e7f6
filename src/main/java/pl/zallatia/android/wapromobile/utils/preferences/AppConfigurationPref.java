/*
 * Binds BasePreferences to the application configuration file; all reads and writes go through the
 * inherited getValue, setValue and Save.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

/**
 * Settings of the application on this device (SHPREF_APP_CONFIG): last login, scanner, lists,
 * default price forms, ...
 */
public class AppConfigurationPref extends BasePreferences
{
	public AppConfigurationPref(Context context)
	{
		super(context, Const.SHPREF_APP_CONFIG);
	}
}
