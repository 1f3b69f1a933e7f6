/*
 * Numbers the four ranges 1 to 4 in declaration order. getValue gives the stored number, and there
 * is no lookup from a number back to a constant.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

/**
 * Kind of operation a right covers; the number is dbo_AccessDefinition.Range.
 */
public enum AccessRange
{
	KOdczyt( 1 ),
	KDodawanie( 2 ),
	KModyfikacja( 3 ),
	KUsuwanie( 4 );

	private final int _value;

	private AccessRange( int value )
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
