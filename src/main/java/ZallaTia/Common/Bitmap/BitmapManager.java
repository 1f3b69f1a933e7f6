/*
 * Turns a bitmap into compressed bytes, for example to keep a picture as a byte array; one lazily
 * made instance serves all callers.
 */
package ZallaTia.Common.Bitmap;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Converts bitmaps for storage.
 */
public class BitmapManager
{
	private static final int Quality = 100;

	private static BitmapManager _instance;

	private BitmapManager()
	{
	}

	public static synchronized BitmapManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new BitmapManager();
		}
		return _instance;
	}

	/**
	 * The bitmap compressed in the format (PNG when none is given); null bitmap gives null.
	 */
	public byte[] getByteArray(Bitmap bitmap, Bitmap.CompressFormat format)
	{
		if (bitmap == null)
			return null;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 100 is the highest a lossy format such as JPEG allows, while PNG is lossless and
		// ignores it. The whole compressed image is buffered in memory before the bytes are
		// returned.
		bitmap.compress(format != null ? format : Bitmap.CompressFormat.PNG, Quality, stream);
		return stream.toByteArray();
	}
}
