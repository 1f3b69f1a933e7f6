/*
 * Asks the package manager for FEATURE_CAMERA_ANY, which is present when the device has any
 * camera: front, back or external.
 */
package pl.zallatia.android.wapromobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device has a camera the barcode scanner can use.
 */
public class CameraFeature
{
	public static boolean isCamera(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
}
