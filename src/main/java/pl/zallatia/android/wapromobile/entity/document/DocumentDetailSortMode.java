/*
 * getSortMode maps a stored parameter number to its mode by a linear search over the constants.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * Order of the lines of a document (parameter DocumentDetailSortMode).
 */
public enum DocumentDetailSortMode
{
	DocumentPosition(0),
	Alphabetically(1),
	CatalogIndex(2),
	TradeIndex(3),
	Entry(4),
	Location(5);

	private final int _value;

	DocumentDetailSortMode(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The mode of the parameter's value; DocumentPosition for a value no mode has.
	 */
	public static DocumentDetailSortMode getSortMode(Integer value)
	{
		if (value != null)
		{
			for (DocumentDetailSortMode mode : values())
			{
				// Example: 3 gives TradeIndex, while null or 9 fall through to DocumentPosition.
				if (mode._value == value)
				{
					return mode;
				}
			}
		}
		return DocumentPosition;
	}
}
