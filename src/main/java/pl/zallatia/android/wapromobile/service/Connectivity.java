/*
 * Reports whether the device's active network declares internet capability, using
 * ConnectivityManager; a missing service, no active network or no capabilities all count as
 * offline.
 */
package pl.zallatia.android.wapromobile.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Network state of the device.
 */
public class Connectivity
{
	/**
	 * True when the active network can reach the internet.
	 */
	public static boolean isConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		Network network = connectivityManager.getActiveNetwork();
		if (network == null)
			return false;
		NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
		// NET_CAPABILITY_INTERNET means the network is meant to reach the internet, not that
		// reachability was verified.
		return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}
}
