/*
 * Mutable pair of settings with defaults: a new definition requests a geolocation without
 * confirmation until the setters change it.
 */
package pl.zallatia.android.wapromobile.entity.gps;

/**
 * One step of a GpsSupport job: what to do (GeolocationType) and whether the user is told the
 * outcome (GeolocationMode).
 */
public class GeoloactionDefinition
{
	private GeolocationMode _geolocationMode = GeolocationMode.WithoutConfirmation;
	private GeolocationType _geolocationType = GeolocationType.GeolocationRequest;

	/**
	 * Despite the ModeId suffix, this getter and its setter take and return the GeolocationMode
	 * constant itself, not a number.
	 */
	public GeolocationMode getGeolocationModeId()
	{
		return _geolocationMode;
	}

	public void setGeolocationModeId(GeolocationMode geolocationMode)
	{
		_geolocationMode = geolocationMode;
	}

	public GeolocationType getGeolocationType()
	{
		return _geolocationType;
	}

	public void setGeolocationType(GeolocationType geolocationType)
	{
		_geolocationType = geolocationType;
	}
}
