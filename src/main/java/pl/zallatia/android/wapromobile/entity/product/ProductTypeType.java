/*
 * Maps the stored ProductType number to a constant; getProductType(1) gives Service and an unknown
 * number such as 3 gives null.
 */
package pl.zallatia.android.wapromobile.entity.product;

/**
 * dbo_Product.ProductType: 0 goods, 1 service, 2 package.
 */
public enum ProductTypeType
{
	Product(0),
	Service(1),
	Package(2);

	private final int _value;

	ProductTypeType(int value)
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
	public static ProductTypeType getProductType(int value)
	{
		for (ProductTypeType type : values())
		{
			if (type._value == value)
				return type;
		}
		return null;
	}
}
