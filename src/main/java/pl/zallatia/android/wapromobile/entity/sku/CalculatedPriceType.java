/*
 * Maps each price origin to the number stored with a document line and back; unknown numbers fall
 * back to PriceNoPrice.
 */
package pl.zallatia.android.wapromobile.entity.sku;

/**
 * Where the price of a document line came from; stored as its value in the line's PriceType.
 */
public enum CalculatedPriceType
{
	PriceNoPrice(0),
	PriceDefault(1),
	PricePromotional(2),
	PriceIndividual(3),
	PriceList(4),
	PricePurchase(5);

	private final int _value;

	CalculatedPriceType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * A null or unknown value gives PriceNoPrice, so the price gets calculated again.
	 */
	public static CalculatedPriceType getProductPriceType(Integer value)
	{
		if (value != null)
		{
			for (CalculatedPriceType type : values())
			{
				// value is non-null here, so this unboxing comparison cannot fail.
				if (type._value == value)
					return type;
			}
		}
		return PriceNoPrice;
	}
}
