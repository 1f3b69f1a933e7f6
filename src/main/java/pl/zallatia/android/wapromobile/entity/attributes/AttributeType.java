/*
 * Maps the stored numeric type id of an attribute to a constant, falling back to Unknown.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

/**
 * Kind of an extra attribute (dbo_Attribute.AttributeTypeId).
 */
public enum AttributeType
{
	Unknown( 0 ),
	Text( 1 ),
	Integer( 2 ),
	Real( 3 ),
	Date( 4 ),
	Choice( 5 ),
	YesNo( 6 ),
	Hyperlink( 7 );

	private final int _value;

	/**
	 * Unknown for a null or unlisted number.
	 */
	public static AttributeType getType( java.lang.Integer value )
	{
		// The null case is handled first, because value is unboxed for the == below, which
		// therefore compares numbers rather than Integer references.
		if( value != null )
		{
			for( AttributeType item : AttributeType.values() )
			{
				if( item._value == value )
					return item;
			}
		}
		return Unknown;
	}

	private AttributeType( int value )
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
