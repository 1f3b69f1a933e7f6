/*
 * Opens a plain TCP socket to a host and port parsed from the address, and reads and writes
 * through its streams with a short read timeout so reads never wait long. Nothing is synchronized:
 * the socket and streams are replaced by each connect and cleared by disconnect.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP connection to a network printer. The address is "host" or "host:port"; without a port the
 * given default port (raw printing, 9100) is used.
 */
public class WifiConnection implements IConnection {

	public static final int DefaultPort = 9100;
	/**
	 * With this read timeout readBytes gives 0 after about 50 ms without data.
	 */
	private static final int ReadTimeoutMs = 50;

	private Socket _socket = null;
	private OutputStream _output = null;
	private InputStream _input = null;
	private final int _defaultPort;
	private final int _connectTimeoutMs;

	/**
	 * @param defaultPort port used when the address has none
	 * @param connectTimeoutSeconds 0 waits as long as the system does
	 */
	public WifiConnection(int defaultPort, int connectTimeoutSeconds) {
		// A zero or negative port falls back to 9100.
		_defaultPort = defaultPort > 0 ? defaultPort : DefaultPort;
		// Socket.connect treats 0 as no timeout.
		_connectTimeoutMs = connectTimeoutSeconds * 1000;
	}

	public WifiConnection() {
		this(DefaultPort, 0);
	}

	@Override
	public boolean connect(String address) {
		disconnect();
		if (address == null || address.trim().length() == 0)
			return false;
		String host = address.trim();
		int port = _defaultPort;
		int colon = host.lastIndexOf(':');
		// The last colon splits off the port, e.g. "printer:9101" gives host printer and port
		// 9101; a colon at position 0 is not split, and a non-numeric port makes connect return
		// false.
		if (colon > 0) {
			try {
				port = Integer.parseInt(host.substring(colon + 1).trim());
				host = host.substring(0, colon).trim();
			} catch (NumberFormatException e) {
				return false;
			}
		}
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), _connectTimeoutMs);
			socket.setSoTimeout(ReadTimeoutMs);
			_socket = socket;
			_output = socket.getOutputStream();
			_input = socket.getInputStream();
			return true;
		} catch (IOException e) {
			// Clears a half-open socket so isConnected stays false.
			disconnect();
			return false;
		}
	}

	@Override
	public boolean isConnected() {
		return _socket != null && _socket.isConnected() && !_socket.isClosed();
	}

	@Override
	public void disconnect() {
		if (_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		_socket = null;
		_output = null;
		_input = null;
	}

	@Override
	public boolean sendBytes(byte[] data, int length) {
		if (!isConnected())
			return false;
		try {
			_output.write(data, 0, length);
			_output.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int readBytes(byte[] buffer, int length) {
		if (!isConnected())
			return -1;
		try {
			// read returns -1 at the end of the stream, which is passed on as the closed value.
			int count = _input.read(buffer, 0, length);
			return count;
		} catch (SocketTimeoutException e) {
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
