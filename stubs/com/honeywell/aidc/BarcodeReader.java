/*
 * Stand-in for Honeywell's AIDC scanner SDK (com.honeywell.aidc), which no registry serves: a plain
 * device with a built-in scanner, holding only the members the app calls. It keeps the reader state
 * (listeners, properties, claimed) and reads no barcodes by itself: a test stands for the scan
 * engine through scan(String).
 */
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BarcodeReader
{
	public static final String PROPERTY_TRIGGER_CONTROL_MODE = "TRIG_CONTROL_MODE";
	public static final String TRIGGER_CONTROL_MODE_AUTO_CONTROL = "autoControl";

	public interface BarcodeListener
	{
		void onBarcodeEvent(BarcodeReadEvent event);

		void onFailureEvent(BarcodeFailureEvent event);
	}

	public interface TriggerListener
	{
		void onTriggerEvent(TriggerStateChangeEvent event);
	}

	/**
	 * Only scan() calls these listeners, and it never calls onFailureEvent.
	 */
	private final List<BarcodeListener> _barcodeListeners = new ArrayList<BarcodeListener>();
	/**
	 * No TriggerStateChangeEvent is ever sent in this stub, whereas the SDK raises one when the
	 * device trigger is pressed or released.
	 */
	private final List<TriggerListener> _triggerListeners = new ArrayList<TriggerListener>();
	private final Map<String, Object> _properties = new HashMap<String, Object>();
	private boolean _claimed = false;
	private boolean _closed = false;

	/**
	 * The reader holding the device's scanner (the one claimed last); the scans go to it.
	 */
	private static BarcodeReader _claimedReader = null;

	BarcodeReader()
	{
	}

	public void addBarcodeListener(BarcodeListener listener)
	{
		_barcodeListeners.add(listener);
	}

	public void removeBarcodeListener(BarcodeListener listener)
	{
		_barcodeListeners.remove(listener);
	}

	public void addTriggerListener(TriggerListener listener)
	{
		_triggerListeners.add(listener);
	}

	public void removeTriggerListener(TriggerListener listener)
	{
		_triggerListeners.remove(listener);
	}

	/**
	 * Any non-null name is stored and has no effect; the SDK instead throws
	 * UnsupportedPropertyException for a property the scanner does not support.
	 */
	public void setProperty(String name, String value) throws UnsupportedPropertyException
	{
		if (name == null)
			throw new UnsupportedPropertyException("null");
		_properties.put(name, value);
	}

	public void setProperties(Map<String, Object> properties)
	{
		_properties.putAll(properties);
	}

	/**
	 * Takes the scanner for this application; a closed reader cannot be claimed.
	 */
	public void claim() throws ScannerUnavailableException
	{
		if (_closed)
			throw new ScannerUnavailableException("The reader is closed");
		_claimed = true;
		_claimedReader = this;
	}

	public void release()
	{
		_claimed = false;
		if (_claimedReader == this)
			_claimedReader = null;
	}

	public void close()
	{
		release();
		_closed = true;
		_barcodeListeners.clear();
		_triggerListeners.clear();
	}

	/**
	 * Test hook standing for the device's scan engine: a code read while a reader holds the scanner
	 * goes as a BarcodeReadEvent to that reader's barcode listeners (on the calling thread). With no
	 * reader claimed the scan is lost, as on the device, and false is returned.
	 */
	public static boolean scan(String barcodeData)
	{
		BarcodeReader reader = _claimedReader;
		if (reader == null)
			return false;
		BarcodeReadEvent event = new BarcodeReadEvent(reader, barcodeData);
		for (BarcodeListener listener : new ArrayList<BarcodeListener>(reader._barcodeListeners))
			listener.onBarcodeEvent(event);
		return true;
	}
}
