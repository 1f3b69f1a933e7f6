/*
 * Initializes the application database and data cache for user 1 and seeds customer 5. It then
 * checks two things. The first is that GeoManager.localize starts an ACTION_VIEW map intent built
 * from the address, or from coordinates when they are set. The second is that GPS jobs for the
 * customer card store the device's last known position on the customer and in the geolocation log.
 * gpsSupport builds each job the same way, changing only the entity the position belongs to.
 */
package pl.zallatia.android.wapromobile.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Common.ApplicationContext;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.gps.GeoloactionDefinition;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationExecutionPoint;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationMode;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationType;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupport;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportManager;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.manager.GeoManager;

/**
 * The customer card's map and GPS jobs: the map intent for the customer's address or position,
 * and the customer's and the visit's positions stored from the device's location.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerLocationTest
{
	/**
	 * The Robolectric application, whose shadow records started activities and granted
	 * permissions.
	 */
	private Application _application;

	@Before
	public void setUp() throws Exception
	{
		_application = RuntimeEnvironment.getApplication();
		// The order matters: the database comes first, then the user id and the user's row, and
		// the data cache is initialized only after that row exists.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		// GlobalAutoincrement 3 is the user's block; the last check in
		// customerAndVisitPositionsAreStored expects log ids above 3000000 from it.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_User (UserId, Login, Name, GlobalAutoincrement) values (1, 'jan', 'Jan', 3)");
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
		// The log is emptied so the counts below see only the rows written by this test.
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_GeolocationLog");
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_Customer (CustomerId, PayerId, Name, WarehouseLock, RouteKindId, SynchState) values (5, 5, 'Hurtownia', 0, 1, 0)");
	}

	@Test
	public void mapIsShownAtTheAddressOrAtTheStoredPosition()
	{
		// Without coordinates the map is asked for the address text: street and number, then
		// postcode and city.
		new GeoManager("Lipowa", "20-001", "Lublin", "7").localize();
		Intent intent = shadowOf(_application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Uri encodes the spaces and the comma, so they are decoded back before comparing.
		assertEquals("geo:0,0?q=Lipowa 7, 20-001 Lublin", intent.getData().toString().replace("%20", " ").replace("%2C", ","));

		GeoManager located = new GeoManager("Lipowa", "20-001", "Lublin", "7");
		located.setLatitude("51.25");
		located.setLongitude("22.57");
		// Once latitude and longitude are set they are used for both the geo point and the query,
		// and the address is not used.
		located.localize();
		assertEquals("geo:51.25,22.57?q=51.25,22.57", shadowOf(_application).getNextStartedActivity().getData().toString());
	}

	@Test
	public void customerAndVisitPositionsAreStored() throws Exception
	{
		// Without the fine-location permission the position would not be read; the shadow location
		// manager then reports this fix as the last known GPS location.
		shadowOf(_application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) _application.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.25);
		location.setLongitude(22.57);
		// The fix time is set to the current time so the location is a fresh reading.
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		GpsSupport customer = gpsSupport(EntityType.Customer.getValue());
		// For the Customer entity, the position is expected in dbo_Customer's Latitude for
		// customer 5.
		customer.process();
		assertTrue(customer.getIsSuccesfull());
		assertEquals(51.25, ((Number) DatabaseQueryHelper.ExecuteScalar("select Latitude from dbo_Customer where CustomerId = 5")).doubleValue(), 0.0001);

		GpsSupport visit = gpsSupport(EntityType.RouteDetail.getValue());
		visit.process();
		assertTrue(visit.getIsSuccesfull());
		// Two log rows for element 5 are expected, one from the customer job and one from the
		// visit job.
		assertEquals(2, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(1) from dbo_GeolocationLog where EntityElementId = 5 and Longitude = 22.57")).intValue());
		// ids come from the user's block, so the next synchronisation sends them
		assertEquals(1, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(1) from dbo_GeolocationLog where EntityId = " + EntityType.RouteDetail.getValue() + " and GeolocationLogId > 3000000")).intValue());
	}

	/**
	 * Returns the job for the customer card execution point, set up for the given entity and
	 * element 5. Its single definition has mode WithoutConfirmation and type GeolocationRequest,
	 * and the application is set as its context before it is returned.
	 */
	private GpsSupport gpsSupport(int entityId)
	{
		GpsSupport gpsSupport = GpsSupportManager.getInstance().getGpsSupport(GeolocationExecutionPoint.CustomerCard);
		gpsSupport.setEntityId(entityId);
		gpsSupport.setEntityElementId(5);
		GeoloactionDefinition definition = new GeoloactionDefinition();
		definition.setGeolocationModeId(GeolocationMode.WithoutConfirmation);
		definition.setGeolocationType(GeolocationType.GeolocationRequest);
		List<GeoloactionDefinition> definitions = new ArrayList<GeoloactionDefinition>();
		definitions.add(definition);
		gpsSupport.setGeolocationDefinitionCollection(definitions);
		gpsSupport.setContext(_application);
		return gpsSupport;
	}
}
