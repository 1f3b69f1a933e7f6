/*
 * Stand-in for Honeywell's AIDC scanner SDK (com.honeywell.aidc), which no registry serves: a plain
 * device with a built-in scanner, holding only the members the app calls. It keeps the reader state
 * (listeners, properties, claimed) and reads no barcodes by itself.
 */
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception
{
	public ScannerUnavailableException(String message)
	{
		super(message);
	}
}
