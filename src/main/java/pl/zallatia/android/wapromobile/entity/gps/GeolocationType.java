/*
 * Numbers the kinds of geolocation definition; GpsSupport.process acts only on GeolocationRequest
 * definitions and skips every other kind.
 */
package pl.zallatia.android.wapromobile.entity.gps;

/**
 * What a geolocation definition does: GeolocationRequest takes the device's position and stores
 * it for the entity element.
 */
public enum GeolocationType
{
	GeolocationRequest(1);

	private final int _value;

	GeolocationType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
