/*
 * Two directions, each carrying a stored number that getValue reports and getType maps back to the
 * direction.
 */
package ZallaTia.Common;

/**
 * Direction of sorting; the numbers are the ones kept in the preferences.
 */
public enum SortDirection
{
	Ascending(1),

	Descending(2);

	private final int _value;

	SortDirection(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The direction with the number; any other number gives Ascending.
	 */
	public static SortDirection getType(int value)
	{
		for (SortDirection direction : values())
		{
			if (direction._value == value)
				return direction;
		}
		// An unknown number such as 0 or 3 falls through the loop and gets here.
		return Ascending;
	}
}
