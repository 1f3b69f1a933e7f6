/*
 * Compares an element value with a filter value under one operation. All ordering goes through
 * compare, which picks a numeric, date or text comparison by the types of both sides. Dates are
 * first reduced to the part that the time/date format selects; the default is DateTime.
 */
package ZallaTia.Common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The value a filter compares with: one value, or a list for IsContainedIn and Between. For
 * dates the time/date format tells which part is compared.
 */
public class FilterValue
{
	private final Object _value;
	private TimeDateFormat _timeDateFormat = TimeDateFormat.DateTime;

	public FilterValue(Object value)
	{
		_value = value;
	}

	public Object getValue()
	{
		return _value;
	}

	public void setTimeDateFormat(TimeDateFormat timeDateFormat)
	{
		_timeDateFormat = timeDateFormat;
	}

	/**
	 * True when the element value passes the filter operation with this value.
	 */
	public boolean matches(FilterOperation operation, Object elementValue)
	{
		switch (operation)
		{
			case IsEqualTo:
				return compare(elementValue, _value) == 0;
			case Contains:
				// Both sides are lowercased with the device's default locale before the substring
				// test, and a null on either side gives false.
				return elementValue != null && _value != null
						&& elementValue.toString().toLowerCase(Locale.getDefault()).contains(_value.toString().toLowerCase(Locale.getDefault()));
			case IsContainedIn:
				// A single value acts as a one-item list, so IsContainedIn with 5 behaves like
				// IsEqualTo with 5.
				for (Object item : getValues())
				{
					if (compare(elementValue, item) == 0)
						return true;
				}
				return false;
			case Between:
				List<Object> bounds = getValues();
				if (elementValue == null || bounds.size() < 2)
					return false;
				// A null bound leaves that side open: with bounds (1, null), 5 passes and 0 fails.
				// Fewer than two bounds, or a null element, never pass.
				return (bounds.get(0) == null || compare(elementValue, bounds.get(0)) >= 0)
						&& (bounds.get(1) == null || compare(elementValue, bounds.get(1)) <= 0);
			default:
				return false;
		}
	}

	private List<Object> getValues()
	{
		if (_value instanceof Collection)
			return new ArrayList<Object>((Collection<?>) _value);
		// Only object arrays are spread into items; an int[] is not an Object[], so it becomes a
		// single item.
		if (_value instanceof Object[])
			return Arrays.asList((Object[]) _value);
		List<Object> values = new ArrayList<>();
		values.add(_value);
		return values;
	}

	/**
	 * 0 when equal, negative when the element value is smaller; values that do not compare give
	 * a non-zero result.
	 */
	private int compare(Object elementValue, Object value)
	{
		// Null sorts below every value and equals only null.
		if (elementValue == null || value == null)
			return elementValue == value ? 0 : (elementValue == null ? -1 : 1);
		// Numbers compare through their decimal text, so Integer 2 equals Double 2.0. A NaN or
		// infinite double has no decimal form and throws NumberFormatException.
		if (elementValue instanceof Number && value instanceof Number)
			return new BigDecimal(elementValue.toString()).compareTo(new BigDecimal(value.toString()));
		if (elementValue instanceof Date && value instanceof Date)
			return Long.compare(toComparable((Date) elementValue), toComparable((Date) value));
		// Any other mix of types compares as text, so Integer 10 against "9" gives a negative
		// result, because "1" sorts before "9".
		return elementValue.toString().compareTo(value.toString());
	}

	private long toComparable(Date date)
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		switch (_timeDateFormat)
		{
			case Date:
				// Calendar months are zero-based, hence the +1. Packing the value as year*10000 +
				// month*100 + day keeps dates in order and ignores the time.
				return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L + calendar.get(Calendar.DAY_OF_MONTH);
			case Time:
				// Gives milliseconds since midnight, so 01:02:03.004 becomes 3723004 and the date
				// is ignored.
				return calendar.get(Calendar.HOUR_OF_DAY) * 3600000L + calendar.get(Calendar.MINUTE) * 60000L
						+ calendar.get(Calendar.SECOND) * 1000L + calendar.get(Calendar.MILLISECOND);
			default:
				return date.getTime();
		}
	}
}
