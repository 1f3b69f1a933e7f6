/*
 * Opens an RFCOMM socket to the serial port service of an address on a background thread, then
 * reads and writes through that socket. The caller calls connect, then waitForConnection or polls
 * isConnected, then sendBytes and readBytes, then disconnect; the thread and the caller share the
 * socket, the flag and the current thread through volatile fields and the object lock.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial port (SPP) connection to a Bluetooth printer. connect starts the connection on its own
 * thread and returns at once; callers poll isConnected.
 */
public class BluetoothConnection implements IConnection {

	private static final UUID SerialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Context _context;
	private volatile BluetoothSocket _socket = null;
	private volatile boolean _connected = false;
	private volatile Thread _connectThread = null;

	public BluetoothConnection(Context context) {
		_context = context;
	}

	@Override
	public boolean connect(final String address) {
		// Ends any earlier connection first; that also clears the thread field, so an attempt
		// still running discards its socket when it finishes.
		disconnect();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// true below only means an attempt was started; a missing adapter or a null or malformed
		// address gives false at once.
		if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
			return false;
		_connectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					adapter.cancelDiscovery();
					BluetoothDevice device = adapter.getRemoteDevice(address);
					socket = device.createRfcommSocketToServiceRecord(SerialPortUuid);
					socket.connect();
					synchronized (BluetoothConnection.this) {
						// Installs the socket only if this thread is still the current attempt;
						// after disconnect or a newer connect the socket is closed instead.
						if (_connectThread == Thread.currentThread()) {
							_socket = socket;
							_connected = true;
							return;
						}
					}
					socket.close();
				} catch (Exception e) {
					synchronized (BluetoothConnection.this) {
						if (_connectThread == Thread.currentThread())
							_connected = false;
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		});
		_connectThread.start();
		return true;
	}

	/**
	 * Waits up to the given seconds for the connection started by connect.
	 */
	public boolean waitForConnection(int seconds) {
		// Multiplied as long so large second counts do not overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Polls every 100 ms until connected, the attempt thread ends (a failure), no attempt
		// exists, or time runs out.
		while (!_connected && _connectThread != null && _connectThread.isAlive() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return _connected;
	}

	@Override
	public boolean isConnected() {
		return _connected;
	}

	@Override
	public synchronized void disconnect() {
		// Clearing the thread field first makes a connect still in progress throw away its socket.
		_connectThread = null;
		_connected = false;
		if (_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		_socket = null;
	}

	@Override
	public boolean sendBytes(byte[] data, int length) {
		if (!_connected || _socket == null)
			return false;
		try {
			OutputStream output = _socket.getOutputStream();
			output.write(data, 0, length);
			output.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int readBytes(byte[] buffer, int length) {
		if (!_connected || _socket == null)
			return -1;
		try {
			InputStream input = _socket.getInputStream();
			// Returns 0 instead of blocking when nothing has arrived.
			if (input.available() <= 0)
				return 0;
			// Reads at most min(length, available), e.g. length 64 with 10 bytes waiting reads 10.
			return input.read(buffer, 0, Math.min(length, input.available()));
		} catch (IOException e) {
			return -1;
		}
	}
}
