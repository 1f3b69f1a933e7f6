/*
 * Turns scanner broadcasts into barcode callbacks: onReceive looks up the intent extra named
 * through setExtraString and passes the trimmed code to the listener given at construction.
 */
package pl.zallatia.android.wapromobile.barcodescanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the barcodes a scanner sends as broadcasts: the code is read from the configured
 * extra of the intent and handed to the listener.
 */
public class BarcodeBroadcastReceiver extends BroadcastReceiver
{
	public interface OnBarcodeReceived
	{
		void barcodeReceived(String barcode);
	}

	private final OnBarcodeReceived _listener;
	private String _extraString = null;

	public BarcodeBroadcastReceiver(OnBarcodeReceived listener)
	{
		_listener = listener;
	}

	/**
	 * Name of the intent extra holding the code.
	 */
	public void setExtraString(String extraString)
	{
		// Trimmed once here, so onReceive can test for an empty name directly.
		_extraString = extraString == null ? null : extraString.trim();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Until a non-blank extra name is set, every broadcast is ignored.
		if (_extraString == null || _extraString.isEmpty())
			return;
		String barcode = intent.getStringExtra(_extraString);
		// Emptiness is tested before trimming, so a code made only of spaces reaches the listener
		// as an empty string.
		if (barcode != null && !barcode.isEmpty())
			_listener.barcodeReceived(barcode.trim());
	}
}
