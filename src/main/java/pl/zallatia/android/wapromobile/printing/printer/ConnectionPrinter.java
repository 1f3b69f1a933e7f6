/*
 * Base for printers that send command bytes over an IConnection. A subclass turns the laid-out
 * print into bytes in getBytes, and print manages the connection around sending them. A connection
 * set through setConnection is reused while it is connected; otherwise one is opened from the
 * configuration for this print only. encode and the write helpers are what subclasses use to build
 * their byte streams.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.BluetoothConnection;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * A printer reached through a connection: the print is turned into the printer's command bytes
 * (text in the configured code page) and sent. Without an open connection one is opened to the
 * configured address; a connection opened here, or a Bluetooth one when the settings say so, is
 * closed after printing.
 */
public abstract class ConnectionPrinter implements IPrinter {

	protected final PrinterConfiguration mConfiguration;
	/**
	 * May be null or disconnected. print then falls back to opening a connection from the
	 * configuration.
	 */
	protected IConnection mConnection;

	protected ConnectionPrinter(PrinterConfiguration configuration) {
		mConfiguration = configuration;
	}

	@Override
	public void setConnection(IConnection connection) {
		mConnection = connection;
	}

	/**
	 * The bytes of the whole print.
	 */
	public abstract byte[] getBytes(PrintBase document) throws UnsupportedEncodingException;

	@Override
	public boolean print(PrintBase document, PrintOptionsBase options, String filePath) {
		// Bytes are built before any connection is touched, so an encoding failure returns false
		// without opening or closing anything.
		byte[] data;
		try {
			data = getBytes(document);
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		// Records whether this call opened the connection, because such connections are always
		// closed before returning.
		boolean opened = false;
		IConnection connection = mConnection;
		if (connection == null || !connection.isConnected()) {
			connection = mConfiguration.openConnection();
			if (connection == null)
				return false;
			opened = true;
		}
		// The send result is returned even though the disconnect below may run after it.
		boolean result = connection.sendBytes(data, data.length);
		// A connection supplied by the caller stays open unless it is Bluetooth and the
		// configuration asks for Bluetooth connections to be closed.
		if (opened || (connection instanceof BluetoothConnection && mConfiguration.getblueToothCloseConnection()))
			connection.disconnect();
		return result;
	}

	protected byte[] encode(String text) throws UnsupportedEncodingException {
		// Converts with the configured code page, so the bytes match the character set selected
		// for the printer.
		return Conversion.convertToCodePage(text, mConfiguration.getCodePage());
	}

	protected static void write(ByteArrayOutputStream out, int... bytes) {
		// Each int is written as one byte (its low eight bits). For example, write(out, ESC, '@')
		// emits two bytes.
		for (int b : bytes)
			out.write(b);
	}

	protected static void write(ByteArrayOutputStream out, byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}
}
