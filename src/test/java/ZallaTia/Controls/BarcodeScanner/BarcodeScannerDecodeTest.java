/*
 * Drives the decoding path with Robolectric's camera. A CameraManager opens the shadow camera and
 * a CaptureActivityHandler starts the preview. Frames pushed through the preview callback are
 * decoded and delivered to a recording ICaptureActivity. waitFor polls while idling the main
 * looper, and the test then shuts down the handler and the camera. A second test checks that
 * QRCodeUtils reads fields by the tags of a pattern.
 */
package ZallaTia.Controls.BarcodeScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.Decode.CaptureActivityHandler;
import ZallaTia.Controls.BarcodeScanner.Util.QRCodeUtils;
import ZallaTia.Controls.BarcodeScanner.View.ViewfinderView;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * A QR code in a camera preview frame (Robolectric's camera) is decoded and handed to the
 * scanner window; a frame without a code gives no result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BarcodeScannerDecodeTest
{
	private static final int Width = 640;
	private static final int Height = 480;

	private static class RecordingCaptureActivity implements ICaptureActivity
	{
		/**
		 * Set by handleDecode; it stays null until a code is decoded.
		 */
		Result decoded;

		@Override
		public ViewfinderView getViewfinderView()
		{
			return null;
		}

		@Override
		public Handler getHandler()
		{
			return null;
		}

		@Override
		public CameraManager getCameraManager()
		{
			return null;
		}

		@Override
		public void handleDecode(Result barcodeResult, Bitmap barcodeBitmap)
		{
			decoded = barcodeResult;
		}

		@Override
		public void drawViewfinder()
		{
		}
	}

	private static byte[] frameWithQrCode(String text) throws Exception
	{
		// The size of a YUV 4:2:0 preview frame: Width*Height luminance bytes followed by half as
		// many chroma bytes. Only the luminance plane is drawn into.
		byte[] frame = new byte[Width * Height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xF0);
		// The writer renders a 300 by 300 matrix, so left = (640 - 300) / 2 = 170 and top = (480 -
		// 300) / 2 = 90 centre it.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int left = (Width - matrix.getWidth()) / 2;
		int top = (Height - matrix.getHeight()) / 2;
		for (int y = 0; y < matrix.getHeight(); y++)
		{
			for (int x = 0; x < matrix.getWidth(); x++)
			{
				// Set modules get the dark byte and all other pixels the light background byte,
				// which gives the decoder contrast.
				frame[(top + y) * Width + left + x] = matrix.get(x, y) ? (byte) 0x10 : (byte) 0xF0;
			}
		}
		return frame;
	}

	private static void waitFor(RecordingCaptureActivity activity, boolean expectResult) throws InterruptedException
	{
		// Runs up to 100 rounds of 20 ms, about 2 s, and ends early once a result arrives. Each
		// round idles the main looper so that messages posted to it run.
		for (int i = 0; i < 100 && activity.decoded == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			// When no result is expected, the loop stops after i = 11, that is after 12 rounds or
			// about 240 ms.
			if (!expectResult && i > 10)
			{
				break;
			}
		}
	}

	@Test
	public void qrCodeInPreviewFrameIsDecodedAndFrameWithoutCodeIsNot() throws Exception
	{
		CameraManager cameraManager = new CameraManager(RuntimeEnvironment.getApplication(), true);
		cameraManager.openDriver(null);
		// Reads the private camera field to reach its shadow, which can push frames and report the
		// preview state.
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(cameraManager, "_camera"));
		RecordingCaptureActivity activity = new RecordingCaptureActivity();
		CaptureActivityHandler handler = new CaptureActivityHandler(activity, null, null, cameraManager);
		assertTrue(camera.isPreviewing());

		// A frame of identical bytes holds no code.
		camera.invokePreviewCallback(new byte[Width * Height * 3 / 2]);
		waitFor(activity, false);
		assertNull(activity.decoded);

		camera.invokePreviewCallback(frameWithQrCode("cfg#WAPRO-2024-0001"));
		waitFor(activity, true);
		assertNotNull(activity.decoded);
		assertEquals("cfg#WAPRO-2024-0001", activity.decoded.getText());
		assertEquals(BarcodeFormat.QR_CODE, activity.decoded.getBarcodeFormat());

		// The handler is stopped before the driver closes; closing must stop the preview and
		// release the camera.
		handler.quitSynchronously();
		cameraManager.closeDriver();
		assertFalse(camera.isPreviewing());
		assertTrue(camera.isReleased());
	}

	@Test
	public void qrCodeFieldsAreReadByPatternTags()
	{
		String pattern = "{ProductCode};SN:{SerialNumber};{Date}";

		assertTrue(QRCodeUtils.isCodeCorrect("P-100;SN:ABC123;2024-05-01", pattern));
		assertEquals("ABC123", QRCodeUtils.getValueByTag("P-100;SN:ABC123;2024-05-01", pattern, "SerialNumber"));
		// Without the literal "SN:" the code does not fit the pattern, and a tag absent from the
		// pattern gives null.
		assertFalse(QRCodeUtils.isCodeCorrect("P-100;ABC123;2024-05-01", pattern));
		assertNull(QRCodeUtils.getValueByTag("P-100;SN:ABC123;2024-05-01", pattern, "Batch"));
	}
}
