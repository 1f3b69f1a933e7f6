/*
 * Copies the local database file, named by Configuration, between its private location and a file
 * of the same name in the application root directory. Both directions close the database connector
 * first, so the file is complete and not in use. dumpDatabase reports its outcome as a message,
 * while revertDatabase throws on failure.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbManager;

import android.content.Context;
import android.os.Build;

import java.io.File;

import pl.zallatia.android.wapromobile.Configuration;

/**
 * Copies the local database to the application folder on the device's storage (dump) and back
 * (revert).
 */
public class DatabaseDumper
{
	private static final String DumpSavedText = "Zapisano bazę danych w pliku %s";
	private static final String DumpErrorText = "Błąd zapisu bazy danych: %s";
	private static final String NoDumpText = "Brak kopii bazy danych %s";

	public static File getDumpFile()
	{
		// Both dump and revert take the path from here, so on one device they always meet at the
		// same file.
		return new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), Configuration.getDatabaseName());
	}

	/**
	 * Returns the message for the user: where the copy is, or why it failed.
	 */
	public static String dumpDatabase(Context context)
	{
		try
		{
			DbManager dbManager = DataBaseManager.getInstance(context).getDbManager(Configuration.getDatabaseName());
			// Closed first, so everything written is in the file; it opens again on next use.
			dbManager.destroyDbConnector();
			File dumpFile = getDumpFile();
			FileManager.copyFile(dbManager.getFile(), dumpFile);
			return String.format(DumpSavedText, dumpFile.getAbsolutePath());
		}
		catch (Exception e)
		{
			// Every failure becomes the user message instead of propagating, so callers only show
			// the returned text.
			return String.format(DumpErrorText, e.getMessage());
		}
	}

	/**
	 * Replaces the local database with the copy made by dumpDatabase.
	 */
	public static void revertDatabase(Context context) throws Exception
	{
		File dumpFile = getDumpFile();
		// Checked before the connector is closed, so a missing copy leaves the open database
		// untouched.
		if (!dumpFile.exists())
			throw new Exception(String.format(NoDumpText, dumpFile.getAbsolutePath()));
		DbManager dbManager = DataBaseManager.getInstance(context).getDbManager(Configuration.getDatabaseName());
		// Closed before overwriting, so no open connection keeps writing over the restored file.
		dbManager.destroyDbConnector();
		FileManager.copyFile(dumpFile, dbManager.getFile());
	}
}
