/*
 * Gives each customer status the integer code stored for it, which getValue returns.
 */
package pl.zallatia.android.wapromobile.entity.customer;

/**
 * Status of a customer row (dbo_Customer.CustomerStatus): a customer added on the device stays
 * new until the central system accepts it.
 */
public enum CustomerStatus
{
	CustomerNew( 0 ),
	CustomerAccepted( 1 );

	private final int _value;

	private CustomerStatus( int value )
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
