/*
 * Numbers the document contexts 0 to 5 and maps a stored number back to its constant, falling back
 * to NoContext instead of failing.
 */
package pl.zallatia.android.wapromobile.repository;

/**
 * The list a document is opened from; it decides which related documents are loaded with it.
 */
public enum DocumentContextType
{
	NoContext(0),
	TradeDocument(1),
	OrderDocument(2),
	WarehouseDocument(3),
	FinancialDocument(4),
	BillDocument(5);

	private final int _value;

	DocumentContextType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The context with the given value; NoContext for null or an unknown value.
	 */
	public static DocumentContextType getDocumentContext(Integer value)
	{
		// Checked first because comparing with a null Integer would unbox it and throw. For
		// example, null or 9 give NoContext and 4 gives FinancialDocument.
		if (value != null)
		{
			for (DocumentContextType type : values())
			{
				if (type._value == value)
				{
					return type;
				}
			}
		}
		return NoContext;
	}
}
