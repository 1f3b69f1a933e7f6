/*
 * Fixed request codes 1001 to 1005; getValue is the number passed as requestCode, so the codes
 * must stay distinct from the other codes a screen uses, such as 666 and 100001.
 */
package pl.zallatia.android.wapromobile.activity;

/**
 * Request codes of the windows a wizard opens as its extra ("fake") steps, and of the file
 * chooser; onActivityResult tells the results apart by them.
 */
public enum FakeStepType
{
	DOCUMENT_SUMMARY(1001),
	CUSTOMER_SUMMARY(1002),
	CUSTOMER_CONTACT(1003),
	ROUTE_CONTACT(1004),
	FILE_CHOOSER(1005);

	private final int _value;

	FakeStepType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
