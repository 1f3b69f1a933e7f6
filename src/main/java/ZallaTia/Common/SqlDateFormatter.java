/*
 * Converts between Date and stored text, writing with one fixed pattern and reading by trying four
 * patterns in order.
 */
package ZallaTia.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the database stores them: text "yyyy-MM-dd HH:mm:ss.SSS" in local time. Shorter
 * stored forms (without milliseconds, seconds or time) are read too.
 */
public class SqlDateFormatter
{
	public static final String SqlDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";

	private static final String[] ParseFormats = {
			SqlDateFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
	};

	/**
	 * The date as stored text; null gives null.
	 */
	public static String format(Date date)
	{
		return date != null ? new SimpleDateFormat(SqlDateFormat, Locale.US).format(date) : null;
	}

	/**
	 * The date of the stored text; null or empty text gives null.
	 *
	 * @throws ParseException when the text is in none of the stored forms.
	 */
	public static Date parse(String text) throws ParseException
	{
		if (text == null || text.trim().isEmpty())
			return null;

		// A T between day and time is read like a space.
		String value = text.trim().replace('T', ' ');
		ParseException error = null;
		for (String pattern : ParseFormats)
		{
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over.
			format.setLenient(false);
			try
			{
				// A pattern is tried only when the text has its length: 19 characters pick the
				// seconds pattern, 16 the minutes one and 10 the day only, while longer than 19
				// goes to the millisecond pattern.
				if (value.length() == pattern.length() || (pattern.equals(SqlDateFormat) && value.length() > 19))
					return format.parse(value);
			}
			catch (ParseException e)
			{
				error = e;
			}
		}
		// If no pattern had a matching length, the error is built here; otherwise the last parse
		// failure is rethrown.
		throw error != null ? error : new ParseException("Niepoprawny format daty: " + text, 0);
	}
}
