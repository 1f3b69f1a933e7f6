/*
 * Maps Sale and Purchase to stored numbers. CalculatedPrice uses Purchase to pick purchase prices
 * and purchase tax, and treats everything else as a sale.
 */
package pl.zallatia.android.wapromobile.entity.sku;

/**
 * Direction of a document: a sale to a customer or a purchase from a supplier. It chooses the tax
 * rate, the unit and the prices used.
 */
public enum TradeOperationType
{
	Sale(1),
	Purchase(2);

	private final int _value;

	TradeOperationType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * Unknown values give null.
	 */
	public static TradeOperationType getTradeOperationType(int value)
	{
		// Takes an int, so null cannot reach it.
		for (TradeOperationType type : values())
		{
			if (type._value == value)
				return type;
		}
		return null;
	}
}
