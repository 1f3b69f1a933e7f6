/*
 * Stand-in for Honeywell's AIDC scanner SDK (com.honeywell.aidc), which no registry serves: a plain
 * device with a built-in scanner, holding only the members the app calls. It keeps the reader state
 * (listeners, properties, claimed) and reads no barcodes by itself.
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

	private final List<BarcodeListener> _barcodeListeners = new ArrayList<BarcodeListener>();
	private final List<TriggerListener> _triggerListeners = new ArrayList<TriggerListener>();
	private final Map<String, Object> _properties = new HashMap<String, Object>();
	private boolean _claimed = false;
	private boolean _closed = false;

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
	}

	public void release()
	{
		_claimed = false;
	}

	public void close()
	{
		_claimed = false;
		_closed = true;
		_barcodeListeners.clear();
		_triggerListeners.clear();
	}
}
