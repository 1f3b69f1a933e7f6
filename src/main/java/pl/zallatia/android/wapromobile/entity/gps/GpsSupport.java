/*
 * Takes one device position for each GeolocationRequest definition and writes it through
 * GeolocationLogRepository. A caller first fills the job through its setters (context, entity id,
 * element id, definitions) and then calls process. For each request definition, process calls
 * getLocation, then storeLocation when a position came back, then showMessage when the definition
 * asks for confirmation. _context is the value shared across threads: another thread may null it.
 * Both process and showMessage read it once into a local, so a job whose context is cleared stops
 * before its next definition and shows nothing more.
 */
package pl.zallatia.android.wapromobile.entity.gps;

import ZallaTia.Common.ApplicationContext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.gps.GeolocationLogRepository;

/**
 * A geolocation job for one entity element (a customer, or the visit at a customer): takes the
 * device's position and stores it in dbo_GeolocationLog, and for a customer also as the
 * customer's coordinates. process() blocks (up to LocationTimeout waiting for a fix), so it runs
 * on GpsSupportProcessor's thread. With GeolocationMode.WithConfirmation the user is told the
 * outcome.
 */
public class GpsSupport
{
	/**
	 * A last known position younger than this is used without waiting for a new fix.
	 */
	private static final long LastLocationMaxAge = 2 * 60 * 1000;
	/**
	 * Seconds getLocation waits for a fresh position once the last known one is too old; the wait
	 * is skipped when no provider is enabled.
	 */
	private static final long LocationTimeout = 30;
	/**
	 * Both providers are asked for their last known position and, when enabled, for fresh updates;
	 * the newest last known position wins whatever the order, and a fresh position from either one
	 * ends the wait.
	 */
	private static final String[] Providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	/**
	 * Toast text after a position was stored; NoLocationText replaces it when getLocation gave
	 * null, and both appear only in WithConfirmation mode.
	 */
	private static final String SavedText = "Zapisano pozycję GPS.";
	private static final String NoLocationText = "Nie udało się ustalić pozycji GPS.";

	private final GeolocationExecutionPoint _executionPoint;
	private volatile Context _context = null;
	private int _entityId;
	private Integer _entityElementId;
	private List<GeoloactionDefinition> _geolocationDefinitions = new ArrayList<GeoloactionDefinition>();
	/**
	 * Volatile, so a read from any thread sees what process last wrote; it is true when any
	 * definition of the run stored a position.
	 */
	private volatile boolean _isSuccesfull = false;

	public GpsSupport(GeolocationExecutionPoint executionPoint)
	{
		_executionPoint = executionPoint;
	}

	//<editor-fold desc="Properties">
	public Context getContext()
	{
		return _context;
	}

	public void setContext(Context context)
	{
		_context = context;
	}

	public void setEntityId(int entityId)
	{
		_entityId = entityId;
	}

	public void setEntityElementId(Integer entityElementId)
	{
		_entityElementId = entityElementId;
	}

	public void setGeolocationDefinitionCollection(List<GeoloactionDefinition> geolocationDefinitions)
	{
		_geolocationDefinitions = geolocationDefinitions;
	}

	/**
	 * Whether the last run stored a position.
	 */
	public boolean getIsSuccesfull()
	{
		return _isSuccesfull;
	}
	//</editor-fold>

	public void process() throws Exception
	{
		// Reset first so a repeated run reports only itself; with two request definitions where
		// only the second gets a position, the result is still true.
		_isSuccesfull = false;
		for (GeoloactionDefinition definition : _geolocationDefinitions)
		{
			if (definition.getGeolocationType() != GeolocationType.GeolocationRequest)
				continue;

			// Read once into a local because clearContext may null the field from another thread;
			// a cleared job returns here without taking further positions.
			Context context = _context;
			if (context == null)
				return;

			Location location = getLocation(context);
			if (location != null)
			{
				storeLocation(location);
				_isSuccesfull = true;
			}
			// The message follows every confirmed request definition, found or not; a store that
			// throws leaves process before it, so no message is shown then.
			if (definition.getGeolocationModeId() == GeolocationMode.WithConfirmation)
				showMessage(location != null ? SavedText : NoLocationText);
		}
	}

	private void storeLocation(Location location) throws Exception
	{
		// One log row per position with the current user, entity, element, this job's execution
		// point, the coordinates and the time of storing rather than the position's own time;
		// accuracy goes as null when the position has none.
		GeolocationLogRepository repository = new GeolocationLogRepository();
		repository.insertLog(ApplicationContext.getInstance().getApplicationInfo().getUserId(), _entityId, _entityElementId,
				_executionPoint.getValue(), location.getLatitude(), location.getLongitude(),
				location.hasAccuracy() ? (double) location.getAccuracy() : null, new Date());
		// Only a customer's own coordinates are overwritten; for other entity types the log row is
		// the only record.
		if (_entityId == EntityType.Customer.getValue())
			repository.updateCustomerPosition(_entityElementId, location.getLatitude(), location.getLongitude());
	}

	/**
	 * A recent last known position, else the first fix any enabled provider gives within
	 * LocationTimeout seconds, else the newest last known position; null when there is none.
	 */
	@SuppressLint("MissingPermission")
	private static Location getLocation(Context context) throws InterruptedException
	{
		LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return null;

		// Keeps the newest last known position across providers by its time: a GPS position from
		// 10:00 and a network one from 10:01 leave the network one.
		Location lastLocation = null;
		for (String provider : Providers)
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
				lastLocation = location;
		}
		// Example: a position 90 s old (90000 ms) is under the 120000 ms limit and is returned at
		// once; one 5 minutes old (300000 ms) triggers a fresh request but stays as the fallback.
		if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < LastLocationMaxAge)
			return lastLocation;

		// One-element array so the listener can hand its position back; the latch lets this thread
		// wait for the first one only.
		final Location[] result = new Location[1];
		final CountDownLatch latch = new CountDownLatch(1);
		LocationListener listener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				result[0] = location;
				latch.countDown();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			@Override
			public void onProviderEnabled(String provider)
			{
			}

			@Override
			public void onProviderDisabled(String provider)
			{
			}
		};

		// Updates are delivered on this helper thread's looper, because the worker thread calling
		// getLocation has none.
		HandlerThread thread = new HandlerThread("GpsSupport");
		thread.start();
		try
		{
			boolean requested = false;
			for (String provider : Providers)
			{
				if (locationManager.isProviderEnabled(provider))
				{
					// Zero time and distance ask for updates as often as the provider gives them;
					// every enabled provider shares the one listener.
					locationManager.requestLocationUpdates(provider, 0, 0, listener, thread.getLooper());
					requested = true;
				}
			}
			// With no provider enabled there is nothing to wait for, so the last known position,
			// or null, comes back at once.
			if (requested)
				latch.await(LocationTimeout, TimeUnit.SECONDS);
		}
		finally
		{
			// Runs even when the wait is interrupted, so no updates keep arriving and the helper
			// thread ends after its queued messages.
			locationManager.removeUpdates(listener);
			thread.quitSafely();
		}
		// Falls back to the old last known position when nothing arrived within LocationTimeout.
		return result[0] != null ? result[0] : lastLocation;
	}

	private void showMessage(final String message)
	{
		final Context context = _context;
		if (context == null)
			return;
		// Toasts are shown from the main thread, so the message is posted to its looper; the
		// captured context is used even if the field is cleared meanwhile.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
