/*
 * Maps the two reporting modes to fixed numbers; GpsSupport compares a definition's mode and shows
 * a toast only for WithConfirmation.
 */
package pl.zallatia.android.wapromobile.entity.gps;

/**
 * Whether the user is told the outcome of a geolocation (a tap on the card) or it runs silently
 * (on opening the card, on the timer).
 */
public enum GeolocationMode
{
	WithConfirmation(1),
	WithoutConfirmation(2);

	private final int _value;

	GeolocationMode(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
