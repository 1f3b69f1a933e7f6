/*
 * Formatting helpers for printed output: a date as text, trimming of trailing decimal zeros, and
 * encoding of text into the byte set of the printer's configured code page. Mazovia is built by
 * hand, using a table for the Polish letters and code page 437 for every other character.
 */
package pl.zallatia.android.wapromobile.utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text conversions for printouts.
 */
public class Conversion
{
	/**
	 * Printer code pages as the printer settings store them.
	 */
	public static final int CodePageMazovia = 1;
	public static final int CodePageLatin2 = 2;
	public static final int CodePageWindows1250 = 3;
	public static final int CodePageIbm852 = 4;

	/**
	 * Each letter's index selects its byte in MazoviaCodes, so the two must keep the same order
	 * and length.
	 */
	private static final String PolishLetters = "ĄĆĘŁŃÓŚŹŻąćęłńóśźż";
	private static final int[] MazoviaCodes = {0x8F, 0x95, 0x90, 0x9C, 0xA5, 0xA3, 0x98, 0xA0, 0xA1, 0x86, 0x8D, 0x91, 0x92, 0xA4, 0xA2, 0x9E, 0xA6, 0xA7};

	/**
	 * The date as yyyy-MM-dd; empty for null.
	 */
	public static String DateToStr(Date date)
	{
		if (date == null)
			return "";
		// A new formatter on each call means no SimpleDateFormat state is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/**
	 * Drops the zeros after the decimal separator ('.' or ','), and the separator when nothing is
	 * left after it: "12.500" gives "12.5", "3,000" gives "3", "100" stays "100".
	 */
	public static String trimTrailingZeros(String number)
	{
		if (number == null)
			return null;
		// Without a separator the zeros are significant, so the number is returned untouched.
		if (number.indexOf('.') < 0 && number.indexOf(',') < 0)
			return number;
		int end = number.length();
		// The loop stops at the first non-zero character, so zeros before the separator survive:
		// "10.0" strips to "10.", then the separator step gives "10".
		while (end > 0 && number.charAt(end - 1) == '0')
			end--;
		if (end > 0 && (number.charAt(end - 1) == '.' || number.charAt(end - 1) == ','))
			end--;
		return number.substring(0, end);
	}

	/**
	 * The text in the printer's code page (see the constants); Mazovia, which Java lacks, is built
	 * on code page 437 with the Polish letters at their Mazovia places.
	 */
	public static byte[] convertToCodePage(String text, int codePage) throws UnsupportedEncodingException
	{
		switch (codePage)
		{
			case CodePageMazovia:
				// One byte per character: result stays aligned with text by index.
				byte[] result = new byte[text.length()];
				for (int i = 0; i < text.length(); i++)
				{
					char c = text.charAt(i);
					int index = PolishLetters.indexOf(c);
					if (index >= 0)
						result[i] = (byte) MazoviaCodes[index];
					else
					{
						byte[] single = String.valueOf(c).getBytes("Cp437");
						// Any result other than a single byte is replaced by '?', which keeps each
						// character at one byte.
						result[i] = single.length == 1 ? single[0] : (byte) '?';
					}
				}
				return result;
			case CodePageLatin2:
				return text.getBytes("ISO-8859-2");
			case CodePageIbm852:
				return text.getBytes("Cp852");
			case CodePageWindows1250:
			default:
				// Windows-1250 also covers any unrecognised code page number.
				return text.getBytes("Cp1250");
		}
	}
}
