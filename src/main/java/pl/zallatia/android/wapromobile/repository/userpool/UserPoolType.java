/*
 * Lists the kinds of record that draw ids from the user pool, each with the integer stored in
 * dbo_UserPool's Type column, and maps such an integer back to its constant.
 */
package pl.zallatia.android.wapromobile.repository.userpool;

public enum UserPoolType
{

	Unknown( 0 ),
	Customer( 1 ),
	Contact( 2 ),
	Route( 3 ),
	DayReport( 4 ),
	BankAccount( 5 ),
	Document( 6 ),
	DocDetail( 7 ),
	Bill( 8 ),
	FinDoc( 9 ),
	FinDocDetail( 10 ),
	SurveyResult( 11 ),
	GeolocationLog( 12 ),
	ProductCategory( 13 ),
	Unit( 14 ),
	ProductWarehouse( 15 ),
	Product( 16 ),
	Price( 17 ),
	Company( 18 ),
	PriceHistory( 19 ),
	AttributeBinaryValue( 20 ),
	Barcode( 21 ),
	UserCustomer( 22 ),
	AttributeBinaryValueSignature( 23 ),
	SignatureAssignment( 24 );

	private final int _value;

	/**
	 * Scans the constants in order and stops at the first one whose value matches; a value with no
	 * match returns Unknown.
	 */
	public static UserPoolType getType( int value )
	{
		UserPoolType result = Unknown;
		for( int i = 0, count = UserPoolType.values().length; i < count
				&& result == Unknown; i++ )
		{
			if( UserPoolType.values()[ i ].getValue() == value )
			{
				result = UserPoolType.values()[ i ];
			}
		}

		return result;
	}

	private UserPoolType( int value )
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}
}
