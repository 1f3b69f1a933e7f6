/*
 * Opens the shared settings file and defines no accessors, so callers use getValue and setValue
 * with the mail keys.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

/**
 * Mail settings (the mail_* keys) in the settings file SHPREF_SETTINGS; the password is stored
 * through encryptValue.
 */
public class EmailPref extends BasePreferences
{
	public EmailPref(Context context)
	{
		super(context, Const.SHPREF_SETTINGS);
	}
}
