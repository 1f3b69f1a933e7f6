/*
 * onCreate builds the library's capture layout and starts decoding; every later lifecycle,
 * permission and key callback is forwarded, so the CaptureManager can open the camera on resume
 * and release it on pause. A decoded code leaves through the overridden returnResult.
 */
package pl.zallatia.android.wapromobile.activity.barcodeScanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Capture screen of zxing-android-embedded that IntentIntegrator opens (setCaptureActivity). It
 * runs the library's DecoratedBarcodeView and CaptureManager and hands the decoded text back the
 * way the app's own scanner does: result code 1 with the "BarcodeId" extra.
 */
public class CustomCaptureActivity extends Activity
{
	private CaptureManager _capture;
	private DecoratedBarcodeView _barcodeScannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zxing_capture);
		_barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

		_capture = new CaptureManager(this, _barcodeScannerView)
		{
			@Override
			protected void returnResult(BarcodeResult rawResult)
			{
				Intent intent = new Intent();
				intent.putExtra("BarcodeId", rawResult.getText());
				// Result code 1 is not RESULT_OK (-1), so the caller has to test for 1.
				setResult(1, intent);
				// closeAndFinish lets the CaptureManager stop the camera before the activity ends.
				closeAndFinish();
			}
		};
		// Reads the scan options from the launching intent and restores any saved state before
		// decoding starts.
		_capture.initializeFromIntent(getIntent(), savedInstanceState);
		_capture.decode();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_capture.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		_capture.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		_capture.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saving the manager's state lets initializeFromIntent restore it when the activity is
		// recreated.
		_capture.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		_capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The scanner view gets each key first; only keys it does not consume reach the default
		// handling.
		return _barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
