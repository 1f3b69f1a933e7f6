/*
 * Maps the stored number of a document's price form to KNetto or KBrutto;
 * CalculatedPrice.createInfo keeps the price of this form and derives the other.
 */
package pl.zallatia.android.wapromobile.entity.sku;

/**
 * Whether a document is priced from net prices (tax added) or from gross prices (tax contained).
 */
public enum PriceForm
{
	KNetto(0),
	KBrutto(1);

	private final int _value;

	PriceForm(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * A null or unknown value gives null.
	 */
	public static PriceForm getPriceForm(Integer value)
	{
		if (value != null)
		{
			for (PriceForm form : values())
			{
				if (form._value == value)
					return form;
			}
		}
		return null;
	}
}
