/*
 * Each process call starts a new plain thread for the same GpsSupport, so two calls run the same
 * job twice at once.
 */
package pl.zallatia.android.wapromobile.entity.gps;

import ZallaTia.Common.Exception.ExceptionHandler;

/**
 * Runs the geolocation job of a GpsSupport off the UI thread and reports its end to the
 * GpsJobComplete listener. The screen that started it registers the processor (addGpsSupport);
 * when the screen closes, clearContext detaches the job from it, and a job still running then
 * reports to nobody.
 */
public class GpsSupportProcessor
{
	private final GpsSupport _gpsSupport;
	private volatile GpsJobComplete _gpsJobComplete = null;

	public GpsSupportProcessor(GpsSupport gpsSupport)
	{
		_gpsSupport = gpsSupport;
	}

	public void setGpsJobComplete(GpsJobComplete gpsJobComplete)
	{
		_gpsJobComplete = gpsJobComplete;
	}

	public void process()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// An exception from the job goes to ExceptionHandler, and the completion callback
				// still runs afterwards.
				try
				{
					_gpsSupport.process();
				}
				catch (Exception e)
				{
					ExceptionHandler.handleException(e);
				}
				GpsJobComplete gpsJobComplete = _gpsJobComplete;
				// Skipped when no callback was set or clearContext already ran, since clearing
				// also nulls the job's context.
				if (gpsJobComplete != null && _gpsSupport.getContext() != null)
					gpsJobComplete.complete();
			}
		}).start();
	}

	public void clearContext()
	{
		_gpsJobComplete = null;
		_gpsSupport.setContext(null);
	}
}
