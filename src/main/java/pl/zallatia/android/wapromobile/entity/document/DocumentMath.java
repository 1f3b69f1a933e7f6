/*
 * Every helper multiplies and divides with DECIMAL128 and only then rounds to 2 places. Because of
 * this, a division by 100 plus a rate, which often does not terminate, never throws.
 */
package pl.zallatia.android.wapromobile.entity.document;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Rounding and VAT arithmetic of documents. Rates are percentages (23 means 23 %); amounts are
 * rounded half up.
 */
public class DocumentMath
{
	/**
	 * The smallest amount BillBL treats as a payment.
	 */
	public static final BigDecimal OneHundredth = new BigDecimal("0.01");

	private static final BigDecimal Hundred = new BigDecimal(100);

	public static BigDecimal roundToBigDecimal(BigDecimal value, int decimalPlaces)
	{
		return value == null ? null : value.setScale(decimalPlaces, RoundingMode.HALF_UP);
	}

	/**
	 * The amount rounded to 2 places, as text with a dot.
	 */
	public static String roundToText(BigDecimal value)
	{
		return roundToText(value, 2);
	}

	public static String roundToText(BigDecimal value, int decimalPlaces)
	{
		// toPlainString keeps the text out of exponent form; 2.345 gives 2.35.
		return value == null ? null : roundToBigDecimal(value, decimalPlaces).toPlainString();
	}

	/**
	 * The tax added to a net amount.
	 */
	public static BigDecimal vatN(BigDecimal net, BigDecimal rate)
	{
		// Example: net 100.00 at rate 23 gives 23.00.
		return roundToBigDecimal(net.multiply(rate, MathContext.DECIMAL128).divide(Hundred, MathContext.DECIMAL128), 2);
	}

	/**
	 * The tax contained in a gross amount.
	 */
	public static BigDecimal vatB(BigDecimal gross, BigDecimal rate)
	{
		// Example: gross 123.00 at rate 23 gives 123 times 23 divided by 123, which is 23.00.
		return roundToBigDecimal(gross.multiply(rate, MathContext.DECIMAL128).divide(Hundred.add(rate), MathContext.DECIMAL128), 2);
	}

	public static BigDecimal calculateGross(BigDecimal net, BigDecimal rate)
	{
		return roundToBigDecimal(net.multiply(Hundred.add(rate), MathContext.DECIMAL128).divide(Hundred, MathContext.DECIMAL128), 2);
	}

	public static BigDecimal calculateNet(BigDecimal gross, BigDecimal rate)
	{
		// Example: gross 123.00 at rate 23 gives 12300 divided by 123, which is 100.00;
		// calculateGross takes 100.00 back to 123.00.
		return roundToBigDecimal(gross.multiply(Hundred, MathContext.DECIMAL128).divide(Hundred.add(rate), MathContext.DECIMAL128), 2);
	}
}
