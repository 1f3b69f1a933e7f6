/*
 * Maps each variant to a fixed integer code and back; getVariant scans values() in declaration
 * order.
 */
package pl.zallatia.android.wapromobile;

/**
 * Variant of the application: the sales rep (Trader), the storekeeper and the two stocktaking
 * variants.
 */
public enum ApplicationVariant
{
	MobileTrader(1),
	MobileStorekeeper(2),
	MobileStocktakingSoftlab(3),
	MobileStocktakingBest(4);

	private final int _value;

	ApplicationVariant(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * Unknown values give MobileTrader.
	 */
	public static ApplicationVariant getVariant(int value)
	{
		for (ApplicationVariant variant : values())
		{
			// Example: getVariant(3) returns MobileStocktakingSoftlab; getVariant(0) matches
			// nothing and falls through to the default.
			if (variant._value == value)
				return variant;
		}
		return MobileTrader;
	}
}
