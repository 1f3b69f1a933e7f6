package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrintingTask;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import standin.PrinterStandIn;

/**
 * A saved receipt printed through the app's FiscalPrintingTask on the Posnet stand-in reached
 * through the fiscal printer settings: checksummed frames with the receipt's line and total, and
 * the app's message when the printer reports an error.
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalPrintingTaskTest
{
	private PrinterStandIn _printer;
	private PrinterConfiguration _configuration;
	private Document _receipt;

	@Before
	public void setUp() throws Exception
	{
		PrintingFixture.seed();
		_receipt = PrintingFixture.save(new DocumentTradeBL(PrintingFixture.now()), DocumentType.Paragon);
		_printer = new PrinterStandIn(true);
		int port = _printer.start(0);
		_configuration = new PrinterConfiguration(Application.getInstance().getApplication(), true);
		_configuration.setPrinterType(PrinterType.KPosnetThermal.getValue());
		_configuration.setPrinterProtocol(PrinterProtocol.POSNET.getValue());
		_configuration.setConnectionType(ConnectionType.WIFI.getValue());
		_configuration.setDeviceIpAddress("127.0.0.1:" + port);
		_configuration.save();
	}

	@After
	public void tearDown() throws Exception
	{
		_printer.stop();
	}

	/** Prints the receipt as the printer-options window does; returns the last message. */
	private String print() throws Exception
	{
		List<String> messages = new ArrayList<String>();
		FiscalPrintingTask task = new FiscalPrintingTask(_configuration);
		task.setConnection(_configuration.openConnection());
		task.setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what + " " + msg.getData().getString("TEXT"))));
		task.setListCheckedDocuments(Collections.singletonList(new DocumentCube(_receipt.getDocumentId(), DocumentType.Paragon.getValue(), _receipt.getNumber(), 101)));
		// Runs the task on this thread; the messages arrive on the main looper.
		task.executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		return messages.get(messages.size() - 1);
	}

	private static int printCount() throws Exception
	{
		return ((Number) DatabaseQueryHelper.ExecuteScalar("select ifnull(PrintCount, 0) from dbo_Document")).intValue();
	}

	@Test
	public void receiptIsSentInChecksummedFramesWithItsLineAndTotal() throws Exception
	{
		assertEquals(HandlerMessage.Success.getValue() + " Drukowanie zakończone powodzeniem.", print());

		String received = _printer.getReceivedText("ISO-8859-1");
		List<String> commands = new ArrayList<String>();
		Matcher frame = Pattern.compile("\u0002([^\u0002\u0003]*)#([0-9A-F]{4})\u0003").matcher(received);
		while (frame.find())
		{
			assertEquals(frame.group(1), PosnetPrintingTest.crc(frame.group(1)), frame.group(2));
			commands.add(frame.group(1));
		}
		// Nothing outside the frames: STX, command, '#', four digits, ETX.
		assertEquals(received.length(), String.join("", commands).length() + 7 * commands.size());
		assertTrue(commands.toString(), commands.get(0).startsWith("trinit\t"));
		assertTrue(commands.toString(), commands.contains("trline\tnaKawa\tvt0\tpr1231\til3.0\t"));
		assertTrue(commands.toString(), commands.contains("trend\tto3693\tfp3693\tfe0\t"));
		assertTrue(commands.toString(), commands.get(commands.size() - 1).startsWith("trftrend\t"));
		assertEquals(1, printCount());
	}

	@Test
	public void printerErrorIsShownWithTheAppsMessageAndCancelsTheReceipt() throws Exception
	{
		_printer.setErrorCode("382");

		String message = print();
		assertTrue(message, message.startsWith(HandlerMessage.Error.getValue() + " Drukowanie nie powiodło się.\nBłąd transmisji nagłówka paragonu\n"));
		assertTrue(message, message.contains("382"));
		assertTrue(_printer.getReceivedText("ISO-8859-1").contains("prncancel\t"));
		assertEquals(0, printCount());
	}
}
