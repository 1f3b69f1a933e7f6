/*
 * Each constant carries the integer that getValue returns: 0 for no priority, then 1 to 3 from
 * high to low.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * Reservation priority of a recipient order.
 */
public enum DocumentPriority
{
	KNoMatter(0),
	KPriorityHigh(1),
	KPriorityMedium(2),
	KPriorityLow(3);

	private final int _value;

	DocumentPriority(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
