/*
 * Each constant carries the integer stored for it, and getType maps a stored integer back to a
 * mode.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * How the header discount of a document joins the discount of each line (Document.calculateValue,
 * DocumentDetail.setHeaderDiscount): replace it on every line, replace it where the line has none,
 * or cumulate both.
 */
public enum HdrDiscountMode
{
	KZmienNaWszystkichPozycjach(0),
	KZmienGdyObecnyZerowy(1),
	KKumulujZObecnym(2);

	private final int _value;

	HdrDiscountMode(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The mode of the stored value; a value no mode has gives the default mode of a new document
	 * (KKumulujZObecnym).
	 */
	public static HdrDiscountMode getType(Integer value)
	{
		if (value != null)
		{
			for (HdrDiscountMode mode : values())
			{
				if (mode._value == value)
				{
					return mode;
				}
			}
		}
		// Null also falls through to here, so an unset or unknown stored mode cumulates both
		// discounts; for example, 7 gives KKumulujZObecnym and 0 gives
		// KZmienNaWszystkichPozycjach.
		return KKumulujZObecnym;
	}
}
