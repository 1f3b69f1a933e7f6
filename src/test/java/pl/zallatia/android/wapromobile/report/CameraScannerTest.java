/*
 * Runs the barcode scanner screen under Robolectric with a shadow camera and feeds it a single
 * synthetic preview frame that contains a QR code. It then waits until the screen finishes and
 * checks the result it hands back. The frame is built by hand: a light grey image with the QR
 * modules drawn dark in its middle.
 */
package pl.zallatia.android.wapromobile.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.BarcodeScannerActivity;

/**
 * Camera scanning: the scanner screen decodes a barcode in a camera frame and returns it to its
 * caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScannerTest
{
	/**
	 * Frame size in pixels; frameWithQrCode lays out its bytes by these values.
	 */
	private static final int Width = 640;
	private static final int Height = 480;

	@Test
	public void scannerReturnsTheBarcodeDecodedFromTheCamera() throws Exception
	{
		// as after the start: the scanner opens the splash screen otherwise
		((WaproMobileApplication) RuntimeEnvironment.getApplication()).setInitialized(true);
		// setup() runs the activity through create, start and resume, so its views exist before
		// the preview surface is found.
		ActivityController<BarcodeScannerActivity> controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
		BarcodeScannerActivity scanner = controller.get();
		SurfaceView surfaceView = scanner.findViewById(R.id.preview_view);
		// The holder is handed over as the surface callback would do it; the camera is read from
		// the CameraManager only after this call.
		scanner.surfaceCreated(surfaceView.getHolder());

		CameraManager cameraManager = scanner.getCameraManager();
		// _camera is private in CameraManager, so it is read by reflection to reach the
		// Robolectric shadow that can deliver preview frames.
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(cameraManager, "_camera"));
		camera.invokePreviewCallback(frameWithQrCode("5901234123457"));
		// Waits at most 100 × 20 ms = 2 s. Each pass sleeps so work outside the main thread can
		// progress, then idles the main looper so anything posted back runs; the loop stops as
		// soon as the screen is finishing.
		for (int i = 0; i < 100 && !scanner.isFinishing(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(scanner.isFinishing());
		// The scanner reports success with result code 1, not Activity.RESULT_OK.
		assertEquals(1, shadowOf(scanner).getResultCode());
		assertEquals("5901234123457", shadowOf(scanner).getResultIntent().getStringExtra("BarcodeId"));
		assertEquals(BarcodeFormat.QR_CODE, shadowOf(scanner).getResultIntent().getSerializableExtra("BarcodeFormat"));
	}

	private static byte[] frameWithQrCode(String text) throws Exception
	{
		// A YUV 4:2:0 frame: Width × Height luminance bytes followed by half as many chroma bytes,
		// so 640 × 480 × 3 / 2 = 460800 bytes.
		byte[] frame = new byte[Width * Height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xF0);
		// For a 300 × 300 matrix the code is centred at left = (640 − 300) / 2 = 170 and top =
		// (480 − 300) / 2 = 90.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int left = (Width - matrix.getWidth()) / 2;
		int top = (Height - matrix.getHeight()) / 2;
		for (int y = 0; y < matrix.getHeight(); y++)
		{
			for (int x = 0; x < matrix.getWidth(); x++)
				frame[(top + y) * Width + left + x] = matrix.get(x, y) ? (byte) 0x10 : (byte) 0xF0;
		}
		return frame;
	}
}
