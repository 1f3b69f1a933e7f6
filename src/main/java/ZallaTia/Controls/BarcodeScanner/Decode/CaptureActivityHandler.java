/*
 * Runs a scan loop between the main thread and a decode thread. Construction configures the
 * reader, starts the thread and the preview, and requests the first frame. The camera sends each
 * frame to the decode handler, which answers this handler with success or failure. A failure
 * requests the next frame while the state is Preview; a success sets Success and hands the result
 * to the activity once, which ends the loop. quitSynchronously sets Done, so late messages are
 * ignored.
 */
package ZallaTia.Controls.BarcodeScanner.Decode;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.ICaptureActivity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Pętla skanowania: prosi kamerę o klatki, dekoduje je w osobnym wątku i przekazuje wynik
 * oknu skanera; po nieudanym dekodowaniu prosi o następną klatkę.
 */
public class CaptureActivityHandler extends Handler
{
	static final int MessageDecode = 1;
	static final int MessageDecodeSucceeded = 2;
	static final int MessageDecodeFailed = 3;

	/**
	 * Preview means a frame request is outstanding, Success stops requests after a result, and
	 * Done blocks everything after quitting.
	 */
	private enum State
	{
		Preview,
		Success,
		Done
	}

	private final ICaptureActivity _activity;
	private final CameraManager _cameraManager;
	private final MultiFormatReader _reader = new MultiFormatReader();
	private final HandlerThread _decodeThread;
	private final Handler _decodeHandler;
	private State _state;

	public CaptureActivityHandler(ICaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet, CameraManager cameraManager)
	{
		// Bound to the main looper, so handleMessage, and with it the activity callbacks, run on
		// the UI thread.
		super(Looper.getMainLooper());
		_activity = activity;
		_cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// A null or empty format set adds no hint, so the reader tries every format it supports.
		if (decodeFormats != null && !decodeFormats.isEmpty())
		{
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null)
		{
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		_reader.setHints(hints);

		_decodeThread = new HandlerThread("BarcodeDecode");
		_decodeThread.start();
		// Decoding runs on this thread's looper, away from the main thread, and answers through
		// CaptureActivityHandler.this.
		_decodeHandler = new Handler(_decodeThread.getLooper())
		{
			@Override
			public void handleMessage(Message message)
			{
				if (message.what == MessageDecode)
				{
					Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
					if (result != null)
					{
						CaptureActivityHandler.this.obtainMessage(MessageDecodeSucceeded, result).sendToTarget();
					}
					else
					{
						CaptureActivityHandler.this.sendEmptyMessage(MessageDecodeFailed);
					}
				}
			}
		};

		// Starting in Success lets restartPreviewAndDecode pass its check and switch to Preview.
		_state = State.Success;
		_cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	/**
	 * Dekoduje klatkę podglądu; zwraca null, gdy w klatce nie ma czytelnego kodu.
	 */
	public Result decode(byte[] data, int width, int height)
	{
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(_cameraManager.buildLuminanceSource(data, width, height)));
		try
		{
			return _reader.decodeWithState(bitmap);
		}
		catch (ReaderException e)
		{
			return null;
		}
		finally
		{
			// Calling reset in finally clears the reader's state after every frame, whether a code
			// was found or not.
			_reader.reset();
		}
	}

	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
			case MessageDecodeSucceeded:
				// A result that arrives after Success or Done is dropped, so the activity gets at
				// most one per loop.
				if (_state == State.Preview)
				{
					_state = State.Success;
					_activity.handleDecode((Result) message.obj, null);
				}
				break;
			case MessageDecodeFailed:
				if (_state == State.Preview)
				{
					_cameraManager.requestPreviewFrame(_decodeHandler, MessageDecode);
				}
				break;
			default:
				break;
		}
	}

	private void restartPreviewAndDecode()
	{
		if (_state == State.Success)
		{
			_state = State.Preview;
			_cameraManager.requestPreviewFrame(_decodeHandler, MessageDecode);
			_activity.drawViewfinder();
		}
	}

	/**
	 * Zatrzymuje podgląd i wątek dekodowania; po powrocie żadna klatka nie zostanie już zgłoszona.
	 */
	public void quitSynchronously()
	{
		_state = State.Done;
		_cameraManager.stopPreview();
		_decodeThread.quit();
		try
		{
			// Waits at most half a second for a running decode to finish; an interrupt is restored
			// rather than swallowed.
			_decodeThread.join(500L);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		// Runs after the join, so results the decode thread posted before stopping are discarded.
		removeMessages(MessageDecodeSucceeded);
		removeMessages(MessageDecodeFailed);
	}
}
