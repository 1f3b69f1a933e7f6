/*
 * Maps application right numbers to constants and back. The numbers fall in groups with gaps
 * between them: 1-4, 10-15, 20-26, 30-31 and 101-110.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

/**
 * Application right; the number is dbo_AccessDefinition.AppRightId. Codes 101 to 110 guard the
 * customers' extra attributes with sequence 1 to 10 (code = 100 + sequence).
 */
public enum AccessCode
{
	KKontrahenci( 1 ),
	KKontrahenciDaneHandlowe( 2 ),
	KRozrachunki( 3 ),
	KSurvey( 4 ),
	KAccFaktury( 10 ),
	KAccParagony( 11 ),
	KAccZamOdb( 12 ),
	KAccZamDost( 13 ),
	KAccZamZewnetrz( 14 ),
	KAccOffer( 15 ),
	KAccMagWZ( 20 ),
	KAccMagSU( 21 ),
	KAccMagMW( 22 ),
	KAccMagRW( 23 ),
	KAccMagPW( 24 ),
	KAccMagPZ( 25 ),
	KAccMagREM( 26 ),
	KAccFinKP( 30 ),
	KAccFinKW( 31 ),
	KAtrybut1( 101 ),
	KAtrybut2( 102 ),
	KAtrybut3( 103 ),
	KAtrybut4( 104 ),
	KAtrybut5( 105 ),
	KAtrybut6( 106 ),
	KAtrybut7( 107 ),
	KAtrybut8( 108 ),
	KAtrybut9( 109 ),
	KAtrybut10( 110 );

	private final int _value;

	/**
	 * Returns the first constant with this number, or null when none matches.
	 */
	public static AccessCode getType( int value )
	{
		// A number inside a gap, such as 5 or 16, returns null. For example, attribute sequence 7
		// gives code 107, which is KAtrybut7.
		for( AccessCode item : AccessCode.values() )
		{
			if( item.getValue() == value )
				return item;
		}
		return null;
	}

	private AccessCode( int value )
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
