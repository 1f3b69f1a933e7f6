/*
 * Turns dates, numbers and other objects into display text. Numbers go through BigDecimal, so the
 * C and P formats round half up to two places.
 */
package ZallaTia.Common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats values for display. Number formats: "C" two decimals ("1234.50"), "P" a fraction as a
 * percentage with two decimals (0.155 gives "15.50%"), "N" as the value is. Date formats: "DS"
 * and "DSD" the day ("31.12.2024"), "DT" day and time ("31.12.2024 13:05"), "T" the time. The
 * decimal separator is a dot; null values give an empty text.
 */
public class ValueFormatter
{
	public static String getStringValue(Object object, String format)
	{
		if (object == null)
			return "";
		if (object instanceof Date)
			return formatDateValue((Date) object, format);
		// Other objects give their toString, and the format is ignored.
		if (!(object instanceof Number))
			return object.toString();

		// Building from the text keeps a Double 0.1 as 0.1 rather than its binary expansion.
		BigDecimal value = object instanceof BigDecimal ? (BigDecimal) object : new BigDecimal(object.toString());
		// HALF_UP rounds 2.345 to 2.35 and 2.344 to 2.34.
		if ("C".equals(format))
			return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
		if ("P".equals(format))
			return value.multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toPlainString() + "%";
		// toPlainString avoids exponent notation, so 1E+3 shows as 1000.
		return value.toPlainString();
	}

	public static String formatBigDecimalValue(BigDecimal value, String format)
	{
		return getStringValue(value, format);
	}

	public static String formatDoubleValue(double value, String format)
	{
		if ("C".equals(format) || "P".equals(format))
			return getStringValue(value, format);
		// Other formats print up to ten decimals and drop trailing zeros: 2.50 gives "2.5" and 3.0
		// gives "3".
		return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	public static String formatDateValue(Date value, String format)
	{
		if (value == null)
			return "";

		String pattern;
		// Any format other than DT or T, null included, gives the day pattern.
		if ("DT".equals(format))
			pattern = "dd.MM.yyyy HH:mm";
		else if ("T".equals(format))
			pattern = "HH:mm";
		else
			pattern = "dd.MM.yyyy";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(value);
	}
}
