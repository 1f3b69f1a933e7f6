/*
 * Chooses which key an individual price lookup uses; CalculatedPrice tries the customer value
 * first and the group value second.
 */
package pl.zallatia.android.wapromobile.entity.sku;

/**
 * Whom an individual price (dbo_IndividualPrice.SourceType) is for: one customer (SourceId is the
 * customer id) or a customer group (SourceId is the group id). The values are the entity types of
 * the customer and the customer group.
 */
public enum PriceSourceType
{
	AppCardCustomer(1),
	AppCardCustomerPriceGroup(4);

	private final int _value;

	PriceSourceType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
