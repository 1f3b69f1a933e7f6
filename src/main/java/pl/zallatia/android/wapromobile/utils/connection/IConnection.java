/*
 * Common to the Bluetooth and Wi-Fi connections: connect with an address, exchange bytes, then
 * disconnect.
 */
package pl.zallatia.android.wapromobile.utils.connection;

/**
 * A byte channel to a printer.
 */
public interface IConnection {

	/**
	 * What the address looks like, and whether true means connected or only started, differs by
	 * implementation.
	 */
	boolean connect(String address);

	boolean isConnected();

	void disconnect();

	/**
	 * Writes the first length bytes; false when the channel is not open or the write fails.
	 */
	boolean sendBytes(byte[] data, int length);

	/**
	 * Reads what has arrived, at most length bytes, without waiting long for more; 0 when nothing
	 * came, -1 when the channel is closed.
	 */
	int readBytes(byte[] buffer, int length);
}
