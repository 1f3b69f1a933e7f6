/*
 * Orders two dates either by instant or by calendar day, the latter through one packed integer per
 * day.
 */
package pl.zallatia.android.wapromobile.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Compares dates by day, or to the millisecond.
 */
public class DateComparator
{
	/**
	 * Negative, zero or positive as first is before, equal to or after second. Without withTime
	 * only the calendar day counts, so 10:00 and 18:00 of one day are equal.
	 */
	public static int compareDate(Date first, Date second, boolean withTime)
	{
		if (withTime)
			return first.compareTo(second);
		return Integer.compare(dayNumber(first), dayNumber(second));
	}

	private static int dayNumber(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// MONTH counts from 0, hence the +1; YEAR 2000, MONTH 0, DAY_OF_MONTH 7 packs to 20000000
		// + 100 + 7 = 20000107, and such numbers sort in the same order as the days they are
		// packed from.
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
	}
}
