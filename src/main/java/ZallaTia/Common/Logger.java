/*
 * Sends each message to the Android log under one fixed tag, choosing the level from LogType; a
 * null message is written as "null".
 */
package ZallaTia.Common;

import android.util.Log;

/**
 * Log of the framework: messages go to the Android log under one tag, at the level of their type.
 */
public class Logger
{
	private static final String Tag = "ZallaTia";

	public static enum LogType
	{
		Debug, Info, Warning, Error
	}

	public static void logMessage(LogType logType, String message)
	{
		String text = message != null ? message : "null";

		switch (logType)
		{
			case Debug:
				Log.d(Tag, text);
				break;
			case Info:
				Log.i(Tag, text);
				break;
			case Warning:
				Log.w(Tag, text);
				break;
			// Error and any unmatched type go to Log.e, and a null LogType throws
			// NullPointerException at the switch.
			case Error:
			default:
				Log.e(Tag, text);
				break;
		}
	}
}
