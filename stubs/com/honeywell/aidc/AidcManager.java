/*
 * Stand-in for Honeywell's AIDC scanner SDK (com.honeywell.aidc), which no registry serves: a plain
 * device with a built-in scanner, holding only the members the app calls. It keeps the reader state
 * (listeners, properties, claimed) and reads no barcodes by itself.
 */
package com.honeywell.aidc;

import android.content.Context;

public final class AidcManager
{
	public interface CreatedCallback
	{
		void onCreated(AidcManager aidcManager);
	}

	private final Context _context;
	private boolean _closed = false;

	private AidcManager(Context context)
	{
		_context = context;
	}

	/**
	 * The device's scanner service is always there: the callback runs at once.
	 */
	public static void create(Context context, CreatedCallback callback)
	{
		callback.onCreated(new AidcManager(context));
	}

	public BarcodeReader createBarcodeReader()
	{
		if (_closed)
			throw new IllegalStateException("AidcManager is closed");
		return new BarcodeReader();
	}

	public void close()
	{
		_closed = true;
	}
}
