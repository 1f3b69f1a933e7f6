/*
 * Owns one android.hardware.Camera. Calls must go in the order openDriver, startPreview, then
 * requestPreviewFrame: a request does nothing before the preview starts, and each one delivers a
 * single frame as a Handler message. closeDriver stops the preview before releasing. The preview
 * size read at open travels with each frame, and buildLuminanceSource turns such a frame into
 * decoder input.
 */
package ZallaTia.Controls.BarcodeScanner.Camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Obsługa kamery skanera: otwarcie i zamknięcie, podgląd, lampa oraz pobieranie klatek podglądu
 * do dekodowania.
 */
@SuppressWarnings("deprecation")
public class CameraManager
{
	private static final int PortraitRotation = 90;

	private final Context _context;
	private final boolean _portrait;
	private Camera _camera;
	private boolean _previewing = false;
	private int _previewWidth;
	private int _previewHeight;

	/**
	 * @param portrait true, jeśli podgląd jest pokazywany pionowo.
	 */
	public CameraManager(Context context, boolean portrait)
	{
		_context = context;
		_portrait = portrait;
	}

	/**
	 * Otwiera kamerę i kieruje jej podgląd na podaną powierzchnię.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException
	{
		if (_camera == null)
		{
			_camera = Camera.open();
			// Camera.open returns null on a device without a back-facing camera.
			if (_camera == null)
			{
				throw new IOException("Nie można otworzyć kamery.");
			}
		}
		_camera.setPreviewDisplay(holder);
		if (_portrait)
		{
			// The rotation affects only what is shown; frames passed to the callback stay in
			// sensor orientation.
			_camera.setDisplayOrientation(PortraitRotation);
		}
		Camera.Size previewSize = _camera.getParameters().getPreviewSize();
		_previewWidth = previewSize.width;
		_previewHeight = previewSize.height;
	}

	public synchronized void closeDriver()
	{
		if (_camera != null)
		{
			stopPreview();
			_camera.release();
			// Cleared after release, so isOpen reports false and a later openDriver opens a fresh
			// camera.
			_camera = null;
		}
	}

	public synchronized boolean isOpen()
	{
		return _camera != null;
	}

	public synchronized void startPreview()
	{
		if (_camera != null && !_previewing)
		{
			_camera.startPreview();
			_previewing = true;
		}
	}

	public synchronized void stopPreview()
	{
		if (_camera != null && _previewing)
		{
			// Clearing the pending one-shot callback keeps a frame from arriving after the stop.
			_camera.setOneShotPreviewCallback(null);
			_camera.stopPreview();
			_previewing = false;
		}
	}

	public boolean hasFlash()
	{
		// Checks only the device feature; setFlashOn still checks the open camera's supported
		// modes.
		return _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * Włącza lub wyłącza lampę; zwraca false, gdy kamera nie obsługuje lampy.
	 */
	public synchronized boolean setFlashOn(boolean on)
	{
		if (_camera == null)
		{
			return false;
		}
		try
		{
			Camera.Parameters parameters = _camera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			// Torch keeps the lamp lit continuously rather than flashing once.
			String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
			if (flashModes == null || !flashModes.contains(mode))
			{
				return false;
			}
			parameters.setFlashMode(mode);
			_camera.setParameters(parameters);
			return true;
		}
		catch (RuntimeException e)
		{
			// setParameters can throw a RuntimeException when the camera rejects the change, and
			// that is reported as false.
			return false;
		}
	}

	/**
	 * Prosi o jedną klatkę podglądu; handler dostaje wiadomość (what = message, arg1 = szerokość,
	 * arg2 = wysokość, obj = dane klatki NV21).
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message)
	{
		if (_camera != null && _previewing)
		{
			final int width = _previewWidth;
			final int height = _previewHeight;
			// A one-shot callback fires for the next frame only, so each later frame must be
			// requested again; the size is copied into locals, so the message carries the size
			// known when the request was made.
			_camera.setOneShotPreviewCallback((data, camera) -> handler.obtainMessage(message, width, height, data).sendToTarget());
		}
	}

	/**
	 * Źródło jasności klatki podglądu (płaszczyzna Y danych NV21) dla dekodera.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height)
	{
		// NV21 data begins with width × height luminance bytes; the crop is the whole frame, not
		// mirrored.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}
}
