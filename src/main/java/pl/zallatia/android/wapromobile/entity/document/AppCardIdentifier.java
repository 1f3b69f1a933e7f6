/*
 * Each constant carries the number stored in AppCardId, and getValue returns it, e.g. Warehouse
 * gives 3. The numbers must stay as they are to match stored rows.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * The cards (screens) that attributes, resource assignments and surveys are attached to
 * (AppCardId in dbo_Attribute, dbo_ResourceAssignment, dbo_SurveyResult).
 */
public enum AppCardIdentifier
{
	Customer(1),
	Product(2),
	Warehouse(3),
	DocTradeDetails(4),
	DocOrderDetails(5),
	DocOfferDetails(6),
	DocWarhouseDetails(7),
	ProductPhoto(8);

	private final int _value;

	AppCardIdentifier(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
