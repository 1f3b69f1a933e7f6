/*
 * Maps the stored integer sale-lock code to a constant, falling back to DontBlock.
 */
package pl.zallatia.android.wapromobile.entity.customer;

/**
 * Sale lock of a customer (dbo_Customer.SaleLock), in the order the edit wizard offers it.
 */
public enum CustomerBlockade
{
	DontBlock( 0 ),
	BlockAlways( 1 ),
	BlockOverdue( 2 ),
	BlockOverdueLimit( 3 ),
	BlockAllOverLimit( 4 ),
	BlockAllOverLimitOrOverdue( 5 );

	private final int _value;

	/**
	 * A null or unknown value means no lock.
	 */
	public static CustomerBlockade getCustomerBlockade( Integer value )
	{
		if( value != null )
		{
			for( CustomerBlockade item : CustomerBlockade.values() )
			{
				// The Integer is unboxed to int for the comparison; codes outside 0 to 5 match
				// nothing.
				if( item._value == value )
					return item;
			}
		}
		return DontBlock;
	}

	private CustomerBlockade( int value )
	{
		_value = value;
	}
}
