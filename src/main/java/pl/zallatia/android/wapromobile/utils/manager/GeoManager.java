/*
 * Builds a geo: URI from an address or a coordinate pair and asks Android to show it in whatever
 * activity handles map views. The constructor fixes the address parts, and the coordinate setters
 * may run at any time before localize. getUri uses coordinates only when both are set. localize
 * works from the application context, so it needs no Activity, and it shows a toast instead of
 * failing when no map activity exists.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import pl.zallatia.android.wapromobile.Application;

/**
 * Shows an address on the map: sends a "geo:" view intent to the device's map application, at
 * the stored coordinates when they are set, otherwise searching for the address.
 */
public class GeoManager
{
	/**
	 * Toast text that localize shows when no activity accepts the view intent.
	 */
	private static final String NoMapApplicationText = "Brak aplikacji do wyświetlenia mapy.";

	private final String _street;
	private final String _postalCode;
	private final String _city;
	private final String _locumNumber;
	/**
	 * Stays null until its setter runs; if only one coordinate is set, getUri still searches by
	 * address.
	 */
	private String _latitude = null;
	private String _longitude = null;

	public GeoManager(String street, String postalCode, String city, String locumNumber)
	{
		_street = street;
		_postalCode = postalCode;
		_city = city;
		_locumNumber = locumNumber;
	}

	public void setLatitude(String latitude)
	{
		_latitude = latitude;
	}

	public void setLongitude(String longitude)
	{
		_longitude = longitude;
	}

	/**
	 * "geo:lat,long?q=lat,long" for coordinates, "geo:0,0?q=street number, postal code city" for
	 * an address.
	 */
	public Uri getUri()
	{
		if (_latitude != null && _longitude != null)
			return Uri.parse("geo:" + _latitude + "," + _longitude + "?q=" + _latitude + "," + _longitude);

		StringBuilder address = new StringBuilder();
		append(address, _street, "");
		append(address, _locumNumber, " ");
		append(address, _postalCode, ", ");
		// The city follows a postal code with a space and anything else with a comma: with parts
		// S, N, P and C the query is "S N, P C", and without P it is "S N, C".
		append(address, _city, _postalCode != null && _postalCode.length() > 0 ? " " : ", ");
		// Uri.encode percent-encodes spaces, commas and non-ASCII letters, so the whole address
		// travels as one query value.
		return Uri.parse("geo:0,0?q=" + Uri.encode(address.toString()));
	}

	public void localize()
	{
		Context context = Application.getInstance().getApplication().getApplicationContext();
		Intent intent = new Intent(Intent.ACTION_VIEW, getUri());
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			ExceptionHandler.handleException(e);
			Toast.makeText(context, NoMapApplicationText, Toast.LENGTH_LONG).show();
		}
	}

	private static void append(StringBuilder address, String part, String separator)
	{
		// A blank part is skipped together with its separator, and the first part written gets no
		// separator, so a lone city gives just "C".
		if (part == null || part.trim().length() == 0)
			return;
		if (address.length() > 0)
			address.append(separator);
		address.append(part.trim());
	}
}
