package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrinterPosnetProtocol;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.WifiConnection;
import standin.PrinterStandIn;

/**
 * The Posnet frames (STX command '#' CRC ETX) sent through the network connection to the printer
 * stand-in, with the checksum of the native library, and the printer's error answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PosnetPrintingTest {

	private PrinterStandIn _printer;
	private WifiConnection _connection;
	private FiscalPrinterPosnetProtocol _protocol;

	@Before
	public void setUp() throws Exception {
		_printer = new PrinterStandIn(true);
		int port = _printer.start(0);
		_connection = new WifiConnection();
		assertTrue(_connection.connect("127.0.0.1:" + port));
		_protocol = new FiscalPrinterPosnetProtocol(_connection, Conversion.CodePageWindows1250);
	}

	@After
	public void tearDown() throws Exception {
		_connection.disconnect();
		_printer.stop();
	}

	/** CRC-16/CCITT (polynomial 0x1021, initial 0) as four upper-case hex digits. */
	static String crc(String text) {
		int crc = 0;
		for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++)
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
		}
		return String.format("%04X", crc);
	}

	@Test
	public void receiptLineIsFramedWithChecksumAndAcceptedByPrinter() throws Exception {
		assertTrue(_protocol.printLineData("Mleko", "A", 3.5, 2));

		String command = "trline\tnaMleko\tvt0\tpr350\til2.0\t";
		assertEquals("\u0002" + command + "#" + crc(command) + "\u0003", _printer.getReceivedText("ISO-8859-1"));
	}

	@Test
	public void printerErrorIsReportedWithItsCode() throws Exception {
		_printer.setErrorCode("382");

		assertFalse(_protocol.printTransactionCancel());
		assertTrue(_protocol.getErrorMessage().startsWith("kod błędu: 382"));
	}
}
