/*
 * Reads the application variant from private preferences once and caches it in a static field;
 * setVariant updates the cache and writes the value through, both under the class lock.
 */
package pl.zallatia.android.wapromobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Variant of the application, kept in the SHPREF_VARIANT_CONFIG preferences. A fresh install is
 * MobileTrader.
 */
public class Variant
{
	private static ApplicationVariant _variant = null;

	public static synchronized ApplicationVariant getVariant()
	{
		if (_variant == null)
		{
			SharedPreferences preferences = getPreferences();
			_variant = ApplicationVariant.getVariant(preferences.getInt(Const.SHPref_variant, ApplicationVariant.MobileTrader.getValue()));
		}
		return _variant;
	}

	public static synchronized void setVariant(ApplicationVariant variant)
	{
		_variant = variant;
		// commit writes synchronously, so the value is on disk before the method returns.
		getPreferences().edit().putInt(Const.SHPref_variant, variant.getValue()).commit();
	}

	private static SharedPreferences getPreferences()
	{
		return Application.getInstance().getApplication().getApplicationContext()
				.getSharedPreferences(Const.SHPREF_VARIANT_CONFIG, Context.MODE_PRIVATE);
	}
}
