/*
 * Checks the conversion of dates to and from their stored text and the display formatting of
 * values by format code.
 */
package ZallaTia.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SqlDateFormatterTest
{
	@Test
	public void dateMakesARoundTripThroughStoredText() throws Exception
	{
		Calendar calendar = new GregorianCalendar(2024, 1, 29, 7, 5, 9);
		// Month index 1 is the second month, and millisecond 42 is written zero-padded as 042.
		calendar.set(Calendar.MILLISECOND, 42);
		Date date = calendar.getTime();

		String text = SqlDateFormatter.format(date);
		assertEquals("2024-02-29 07:05:09.042", text);
		// Parsing the formatted text returns the same instant, milliseconds included.
		assertEquals(date, SqlDateFormatter.parse(text));

		// Stored texts without milliseconds or time are read too.
		assertEquals(new GregorianCalendar(2024, 1, 29, 7, 5, 9).getTime(), SqlDateFormatter.parse("2024-02-29 07:05:09"));
		assertEquals(new GregorianCalendar(2024, 1, 29).getTime(), SqlDateFormatter.parse("2024-02-29"));
		// Empty text gives null instead of an exception, while a dotted day-first text throws.
		assertNull(SqlDateFormatter.parse(""));
		try
		{
			SqlDateFormatter.parse("29.02.2024");
			fail("a text in no stored form must not parse");
		}
		catch (ParseException expected)
		{
		}
	}

	@Test
	public void valuesAreFormattedForDisplay()
	{
		// Code C gives two decimals with a dot and no grouping, rounding 0.005 up to 0.01. P
		// multiplies by 100 and appends %, so 0.155 becomes 15.50%. DS drops the time. A null
		// value gives empty text.
		assertEquals("1234.50", ValueFormatter.getStringValue(new BigDecimal("1234.5"), "C"));
		assertEquals("0.01", ValueFormatter.formatDoubleValue(0.005, "C"));
		assertEquals("15.50%", ValueFormatter.getStringValue(new BigDecimal("0.155"), "P"));
		assertEquals("29.02.2024", ValueFormatter.formatDateValue(new GregorianCalendar(2024, 1, 29, 7, 5).getTime(), "DS"));
		assertEquals("", ValueFormatter.getStringValue(null, "C"));
	}
}
