/*
 * Contract of the scanning window: it supplies the ViewfinderView overlay, a Handler and the
 * CameraManager, takes each decoded Result with its Bitmap in handleDecode, and redraws the
 * overlay on request.
 */
package ZallaTia.Controls.BarcodeScanner;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.View.ViewfinderView;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * Okno skanera kodów: dostarcza kamerę, podgląd z ramką i odbiera zdekodowany kod.
 */
public interface ICaptureActivity
{
	ViewfinderView getViewfinderView();

	Handler getHandler();

	CameraManager getCameraManager();

	void handleDecode(Result barcodeResult, Bitmap barcodeBitmap);

	void drawViewfinder();
}
