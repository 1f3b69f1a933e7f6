/*
 * Reads the device identifier from the telephony manager it is given, and returns null instead of
 * failing when there is no manager or the read is refused.
 */
package ZallaTia.Common;

import android.telephony.TelephonyManager;

/**
 * Identifier of the device as the telephony service reports it (IMEI/MEID); null when there is
 * no telephony service or the app may not read it.
 */
public class DeviceId
{
	private final TelephonyManager _telephonyManager;

	public DeviceId(TelephonyManager telephonyManager)
	{
		_telephonyManager = telephonyManager;
	}

	@SuppressWarnings("deprecation")
	public String getDeviceId()
	{
		String deviceId = null;
		if (_telephonyManager != null)
		{
			try
			{
				deviceId = _telephonyManager.getDeviceId();
			}
			catch (SecurityException e)
			{
				// A refused read only logs a warning and leaves the result null, so callers must
				// handle null.
				Logger.logMessage(Logger.LogType.Warning, "DeviceId/getDeviceId " + e.getMessage());
			}
		}
		return deviceId;
	}
}
