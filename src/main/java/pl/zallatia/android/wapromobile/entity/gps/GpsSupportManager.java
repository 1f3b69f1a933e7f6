/*
 * Lazily created singleton handing out jobs: each getGpsSupport call builds a new, unconfigured
 * GpsSupport, so jobs never share state.
 */
package pl.zallatia.android.wapromobile.entity.gps;

/**
 * Gives the GpsSupport job for a place in the application.
 */
public class GpsSupportManager
{
	private static GpsSupportManager _instance = null;

	public static synchronized GpsSupportManager getInstance()
	{
		if (_instance == null)
			_instance = new GpsSupportManager();
		return _instance;
	}

	private GpsSupportManager()
	{
	}

	public GpsSupport getGpsSupport(GeolocationExecutionPoint executionPoint)
	{
		return new GpsSupport(executionPoint);
	}
}
