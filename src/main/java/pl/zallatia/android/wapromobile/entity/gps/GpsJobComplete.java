/*
 * Callback a GpsSupportProcessor runs when a job ends, failed or not, unless cleared first.
 */
package pl.zallatia.android.wapromobile.entity.gps;

/**
 * Told when a GpsSupport job has ended (on the processor's thread, not the UI thread).
 */
public interface GpsJobComplete
{
	void complete();
}
