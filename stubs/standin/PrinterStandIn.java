/*
 * Stand-in for a printer on the network: it listens on loopback, keeps every byte it receives,
 * and, as a Posnet fiscal printer, answers each frame (STX command '#' CRC ETX) as the protocol
 * defines: the echo STX name TAB '#' CRC(name TAB) ETX, or, for a frame with a wrong checksum or
 * when an error was set, ERR with the error code after '?'. The CRC is CRC-16/CCITT (polynomial
 * 0x1021, initial value 0) in four upper-case hex digits.
 * Start: java standin.PrinterStandIn [port] [posnet]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PrinterStandIn
{
	private static final int STX = 0x02;
	private static final int ETX = 0x03;

	private final boolean _posnet;
	private final ByteArrayOutputStream _received = new ByteArrayOutputStream();
	private ServerSocket _server;
	private volatile String _errorCode;

	public PrinterStandIn(boolean posnet)
	{
		_posnet = posnet;
	}

	public int start(int port) throws IOException
	{
		_server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!_server.isClosed())
			{
				try
				{
					Socket socket = _server.accept();
					new Thread(() -> serve(socket)).start();
				}
				catch (IOException e)
				{
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return _server.getLocalPort();
	}

	public void stop() throws IOException
	{
		_server.close();
	}

	/** The printer answers the next frames with this error code (null: no error). */
	public void setErrorCode(String errorCode)
	{
		_errorCode = errorCode;
	}

	public byte[] getReceived()
	{
		synchronized (_received)
		{
			return _received.toByteArray();
		}
	}

	public String getReceivedText(String charset)
	{
		return new String(getReceived(), java.nio.charset.Charset.forName(charset));
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream())
		{
			ByteArrayOutputStream frame = null;
			int b;
			while ((b = in.read()) != -1)
			{
				synchronized (_received)
				{
					_received.write(b);
				}
				if (!_posnet)
					continue;
				if (b == STX)
					frame = new ByteArrayOutputStream();
				else if (b == ETX && frame != null)
				{
					out.write(answer(frame.toByteArray()));
					out.flush();
					frame = null;
				}
				else if (frame != null)
					frame.write(b);
			}
		}
		catch (IOException ignored)
		{
		}
	}

	private byte[] answer(byte[] frame)
	{
		int hash = frame.length - 5;
		String name = "";
		String error = _errorCode;
		if (hash < 0 || frame[hash] != '#')
			error = error != null ? error : "1";
		else
		{
			String command = new String(frame, 0, hash, StandardCharsets.ISO_8859_1);
			int tab = command.indexOf('\t');
			name = tab >= 0 ? command.substring(0, tab) : command;
			String sum = new String(frame, hash + 1, 4, StandardCharsets.ISO_8859_1);
			if (!sum.equals(crc(java.util.Arrays.copyOf(frame, hash))))
				error = error != null ? error : "2";
		}
		String body = error == null ? name + "\t" : "ERR\tcm" + name + "\t?" + error + "\t";
		String reply = (char) STX + body + "#" + crc(body.getBytes(StandardCharsets.ISO_8859_1)) + (char) ETX;
		return reply.getBytes(StandardCharsets.ISO_8859_1);
	}

	static String crc(byte[] data)
	{
		int crc = 0;
		for (byte d : data)
		{
			crc ^= (d & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
		}
		return String.format("%04X", crc);
	}

	public static void main(String[] args) throws IOException
	{
		PrinterStandIn printer = new PrinterStandIn(args.length > 1 && args[1].equals("posnet"));
		System.out.println("Printer stand-in on 127.0.0.1:" + printer.start(args.length > 0 ? Integer.parseInt(args[0]) : 9100));
	}
}
