/*
 * Gives each place a position may be taken from a fixed number, which GpsSupport writes to the log
 * through getValue.
 */
package pl.zallatia.android.wapromobile.entity.gps;

/**
 * The place in the application a geolocation is taken from; stored with the position in
 * dbo_GeolocationLog.ExecutionPointId.
 */
public enum GeolocationExecutionPoint
{
	CustomerCard(1);

	private final int _value;

	GeolocationExecutionPoint(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
