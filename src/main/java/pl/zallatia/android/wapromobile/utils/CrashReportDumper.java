/*
 * Copies a crash report file into the report directory under a timestamped name, but only when the
 * file exists and is not empty. A long toast always tells the user the outcome.
 */
package pl.zallatia.android.wapromobile.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.zallatia.android.wapromobile.Configuration;

/**
 * Saves the crash report the application keeps (see WaproUncaughtExceptionHandler) into the
 * "Raporty błędów" folder, under a name with the date and time.
 */
public class CrashReportDumper
{
	private static final String SavedText = "Zapisano raport o błędach w pliku %s";
	private static final String NoReportText = "Brak raportu o błędach.";
	private static final String ErrorText = "Błąd zapisu raportu o błędach: %s";

	/**
	 * Returns the copy, or null when there is no report or it could not be written; the user sees
	 * the outcome in a toast.
	 */
	public static File dumpCrashReport(Context context, File crashReportFile)
	{
		String message;
		File result = null;
		// A null, missing or zero-length file all count as no report, so nothing is copied.
		if (crashReportFile == null || !crashReportFile.exists() || crashReportFile.length() == 0)
		{
			message = NoReportText;
		}
		else
		{
			try
			{
				// Locale.US keeps the timestamp in ASCII digits whatever the device language.
				String name = "raport_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
				File copy = new File(Configuration.getDirectoryForReport(), name);
				FileManager.copyFile(crashReportFile, copy);
				// Set only after copyFile returns, so a failed copy leaves result null.
				result = copy;
				message = String.format(SavedText, copy.getAbsolutePath());
			}
			catch (Exception e)
			{
				message = String.format(ErrorText, e.getMessage());
			}
		}
		// Runs on every path, so the user always sees either the saved path, the no-report text or
		// the error.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		return result;
	}
}
