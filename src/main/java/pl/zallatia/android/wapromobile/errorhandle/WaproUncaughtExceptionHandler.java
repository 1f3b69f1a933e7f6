/*
 * Crash handler bound to one activity. It appends a report with the time, app version, device,
 * activity class, thread and stack trace to the crash report file. It then passes the exception on
 * to the handler that was the default when it was built. The constructor only reads the current
 * default; it does not install itself.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import android.app.Activity;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;

/**
 * Writes every uncaught exception to the application's crash report file (which the Login menu
 * saves to the storage) and then hands it to the handler that was the default before.
 */
public class WaproUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final Activity _activity;
	private final Thread.UncaughtExceptionHandler _previousHandler;

	public WaproUncaughtExceptionHandler(Activity activity)
	{
		_activity = activity;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// If the current default is already one of these handlers, its stored previous handler is
		// taken instead, so handlers never chain. Activity A's handler wraps the system one, and
		// activity B's handler also wraps the system one rather than A's, so one crash writes one
		// report.
		_previousHandler = previous instanceof WaproUncaughtExceptionHandler
				? ((WaproUncaughtExceptionHandler) previous)._previousHandler : previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		try
		{
			writeReport(Application.getInstance().getApplication().getCrashReportFile(), thread, throwable);
		}
		catch (Exception ignored)
		{
			// Writing the report must not hide the original exception.
		}
		if (_previousHandler != null)
			_previousHandler.uncaughtException(thread, throwable);
	}

	private void writeReport(File file, Thread thread, Throwable throwable) throws Exception
	{
		// The file is opened in append mode, so each crash adds a block after the earlier ones;
		// the writer closes even when printing fails.
		try (PrintWriter writer = new PrintWriter(new FileWriter(file, true)))
		{
			writer.println("==== " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
			writer.println("Aplikacja: " + Configuration.getApplicationName() + " " + Configuration.getApplicationVersionName());
			writer.println("Urządzenie: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			writer.println("Okno: " + _activity.getClass().getName() + ", wątek: " + thread.getName());
			throwable.printStackTrace(writer);
			writer.println();
		}
	}
}
