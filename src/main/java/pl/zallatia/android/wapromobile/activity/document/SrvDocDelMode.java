/*
 * Deletion modes for server documents, each carrying an int value.
 */
package pl.zallatia.android.wapromobile.activity.document;

/**
 * How server documents are marked for deletion: all of them, or those issued at least the given
 * number of months ago (the value is the number of months).
 */
public enum SrvDocDelMode
{
	/**
	 * None carries -1, below DeleteAll's 0, so it matches no month count.
	 */
	None(-1),
	DeleteAll(0),
	DeleteMc1(1),
	DeleteMc2(2),
	DeleteMc3(3);

	private final int _value;

	SrvDocDelMode(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
