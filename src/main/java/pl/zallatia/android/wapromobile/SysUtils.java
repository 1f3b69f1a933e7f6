/*
 * Stateless static helpers: half-up rounding of doubles, a lenient check for numeric text with a
 * dot or comma, trimming a date to midnight, and the check-digit test of a Polish 26-digit account
 * number.
 */
package pl.zallatia.android.wapromobile;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

/**
 * Small helpers shared by the documents, prices and printouts.
 */
public class SysUtils
{
	private static final BigInteger NinetySeven = BigInteger.valueOf(97);

	/**
	 * Rounds half up to the given number of decimal places, e.g. zaokr(2.345, 2) = 2.35 and
	 * zaokr(-2.345, 2) = -2.35. The value goes through its decimal text, so 1.005 gives 1.01.
	 */
	public static double zaokr(double value, int decimalPlaces)
	{
		// BigDecimal cannot parse the text of NaN or an infinity, so these pass through unchanged.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new BigDecimal(Double.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * True when the whole text is a number: an optional sign, digits and at most one decimal
	 * separator (dot or comma), e.g. "12", "-1.5", "3,25". Empty text or "." is not a number.
	 */
	public static boolean isNumeric(String text)
	{
		if (text == null)
			return false;
		// Commas become dots, so a mix such as "1,2.3" turns into "1.2.3" and fails on the second
		// separator.
		String value = text.trim().replace(',', '.');
		// Only one sign is removed: "--1" fails on the remaining minus, and a lone "+" leaves
		// empty text, which is not a number.
		if (value.startsWith("-") || value.startsWith("+"))
			value = value.substring(1);
		boolean digit = false;
		boolean separator = false;
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (Character.isDigit(c))
				digit = true;
			else if (c == '.' && !separator)
				separator = true;
			else
				return false;
		}
		return digit;
	}

	/**
	 * The same day at 00:00:00.000; null gives null.
	 */
	public static Date getDateWithoutTime(Date date)
	{
		if (date == null)
			return null;
		// Uses the device's default time zone, so the result is local midnight.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Checks a Polish bank account number (NRB: 2 check digits, 8 digits of the bank's number, 16
	 * digits of the account). Returns 1 for a valid NRB, 2 for 26 digits whose check digits do not
	 * match, and 0 when the text is not 26 digits.
	 */
	public static int validateBankAccountNRB(String accountNumber)
	{
		if (accountNumber == null || accountNumber.length() != 26)
			return 0;
		for (int i = 0; i < accountNumber.length(); i++)
		{
			if (!Character.isDigit(accountNumber.charAt(i)))
				return 0;
		}
		// IBAN check for PL: the number moved behind "PL" (P = 25, L = 21) and the check digits
		// must leave 1 modulo 97.
		String rearranged = accountNumber.substring(2) + "2521" + accountNumber.substring(0, 2);
		// The rearranged text is 30 digits, beyond the range of long, hence BigInteger; any
		// remainder other than 1 means 26 digits with a wrong checksum.
		return new BigInteger(rearranged).mod(NinetySeven).intValue() == 1 ? 1 : 2;
	}
}
