/*
 * Stand-in for Honeywell's AIDC scanner SDK (com.honeywell.aidc), which no registry serves: a plain
 * device with a built-in scanner, holding only the members the app calls. It keeps the reader state
 * (listeners, properties, claimed) and reads no barcodes by itself.
 */
package com.honeywell.aidc;

import java.util.EventObject;

public class BarcodeReadEvent extends EventObject
{
	private final String _barcodeData;

	public BarcodeReadEvent(Object source, String barcodeData)
	{
		super(source);
		_barcodeData = barcodeData;
	}

	public String getBarcodeData()
	{
		return _barcodeData;
	}
}
