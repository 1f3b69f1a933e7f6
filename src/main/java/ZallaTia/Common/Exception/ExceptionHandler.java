/*
 * Turns any caught Throwable into one error log entry under a fixed tag; a null throwable logs a
 * short notice through Logger instead.
 */
package ZallaTia.Common.Exception;

import ZallaTia.Common.Logger;

import android.util.Log;

/**
 * Last stop of the exceptions the code catches and does not handle otherwise: they are written
 * to the log with their stack trace.
 */
public class ExceptionHandler
{
	private static final String Tag = "ZallaTia";

	public static void handleException(Throwable exception)
	{
		if (exception == null)
		{
			Logger.logMessage(Logger.LogType.Error, "ExceptionHandler: unknown error");
			return;
		}

		StringBuilder message = new StringBuilder(exception.getClass().getName());
		if (exception.getMessage() != null)
			message.append(": ").append(exception.getMessage());
		// A LibraryException's details are appended in parentheses. So a LibraryException with
		// message "m" and details "d" logs its class name followed by ": m (d)", and Log.e also
		// writes the stack trace.
		if (exception instanceof LibraryException && ((LibraryException) exception).getDetails() != null)
			message.append(" (").append(((LibraryException) exception).getDetails()).append(')');

		Log.e(Tag, message.toString(), exception);
	}
}
