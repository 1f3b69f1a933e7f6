package ZallaTia.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The text form of dates in the database: yyyy-MM-dd HH:mm:ss.SSS. Shorter stored forms (without
 * milliseconds, or a bare date) are read too.
 */
public final class DbValueFormat
{
	private static final String[] Patterns = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private DbValueFormat()
	{
	}

	public static String formatDate(Date value)
	{
		return new SimpleDateFormat(Patterns[0], Locale.US).format(value);
	}

	public static Date parseDate(String value)
	{
		for (String pattern : Patterns)
		{
			if (value.length() == pattern.length())
			{
				try
				{
					SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
					format.setLenient(false);
					return format.parse(value);
				}
				catch (ParseException e)
				{
					// the next pattern may fit
				}
			}
		}
		throw new IllegalArgumentException("Nieprawidłowy format daty: " + value);
	}
}
