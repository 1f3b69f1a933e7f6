/*
 * Checks whether the local database's stored script version matches the one the application ships,
 * and upgrades the database. updateDataBase first lets DatabaseInitializer add the missing tables,
 * then stamps dbo_DatabaseInfo with the application's version when that record holds data and the
 * version differs. An error while reading the stored version is passed to the exception handler
 * and counts as being current.
 */
package pl.zallatia.android.wapromobile.synchronize;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.DatabaseInitializer;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;

/**
 * Compares the script version of the local database (dbo_DatabaseInfo) with the application's
 * (Configuration.getScriptVersionName()).
 */
public class Updater
{
	/**
	 * The script version the application expects.
	 */
	public static String getScriptVersion()
	{
		return Configuration.getScriptVersionName();
	}

	/**
	 * The script version of the local database; the application's when the database holds no
	 * data yet.
	 */
	public static String getOldScriptVersion()
	{
		try
		{
			DatabaseInfo databaseInfo = DatabaseInfo.find();
			// An empty record or a null version falls through to the application's own version, so
			// isActualScriptVersion is true for a database without data.
			if (!databaseInfo.isEmpty() && databaseInfo.getScriptVersion() != null)
				return databaseInfo.getScriptVersion();
		}
		catch (Exception e)
		{
			ZallaTia.Common.Exception.ExceptionHandler.handleException(e);
		}
		return getScriptVersion();
	}

	public static boolean isActualScriptVersion()
	{
		// The comparison ignores case, so "V2" and "v2" count as the same version.
		return getScriptVersion().equalsIgnoreCase(getOldScriptVersion());
	}

	/**
	 * Brings the local database to the application's script version: adds the missing tables and
	 * records the version.
	 */
	public static void updateDataBase() throws Exception
	{
		// The schema update runs before the version check, so the tables exist even when no
		// version gets recorded.
		new DatabaseInitializer(Application.getInstance().getApplication().getApplicationContext()).updateSchema();
		DatabaseInfo databaseInfo = DatabaseInfo.find();
		// A database without data keeps no version; getOldScriptVersion still reports the
		// application's version for it.
		if (!databaseInfo.isEmpty() && !isActualScriptVersion())
		{
			databaseInfo.setScriptVersion(getScriptVersion());
			databaseInfo.save();
		}
	}
}
