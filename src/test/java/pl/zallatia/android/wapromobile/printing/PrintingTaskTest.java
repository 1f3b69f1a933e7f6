/*
 * Checks that the app's PrintingTask turns saved documents into bytes sent over loopback to a
 * PrinterStandIn listener, or into a PDF file. Each test saves documents through PrintingFixture
 * and points a PrinterConfiguration at the listener with configure. It then calls print, which
 * runs the task through run and inspects only the bytes received since the call began. Printer
 * commands are stripped by a regex before line widths are measured against the paper's columns,
 * and assertContent checks the number, customer, product and total. setUp and tearDown give every
 * test freshly seeded data and its own listener.
 */
package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOfferDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import standin.PrinterStandIn;

/**
 * Saved documents, handed to the app's PrintingTask as a list's selection hands them, printed
 * through the printer settings on the printer stand-in (Wi-Fi, loopback): the bytes hold each
 * document's number, customer, line and total, laid out within the printer's columns.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTaskTest
{
	/**
	 * Receives the print bytes. Its buffer keeps growing across the prints of one test, so print
	 * records where each print starts.
	 */
	private PrinterStandIn _printer;
	private int _port;
	/**
	 * Built by configure and handed to each PrintingTask, so configure must run before print or
	 * run.
	 */
	private PrinterConfiguration _configuration;

	@Before
	public void setUp() throws Exception
	{
		PrintingFixture.seed();
		_printer = new PrinterStandIn(false);
		// start returns the port the listener took, which configure writes after 127.0.0.1.
		_port = _printer.start(0);
	}

	@After
	public void tearDown() throws Exception
	{
		// Stops the listener started in setUp, once per test.
		_printer.stop();
	}

	/** Points the printer settings at the stand-in. */
	private void configure(PrinterType type, ThermalPrinterModelType model)
	{
		_configuration = new PrinterConfiguration(Application.getInstance().getApplication(), false);
		_configuration.setPrinterType(type.getValue());
		_configuration.setPrinterThermalModelType(model.getValue());
		_configuration.setConnectionType(ConnectionType.WIFI.getValue());
		// Host and port go in one string, with the port setUp got from the listener.
		_configuration.setDeviceIpAddress("127.0.0.1:" + _port);
		_configuration.save();
	}

	/**
	 * Runs the app's printing task on the documents as the list of their kind selects them, with
	 * the list's print options; asserts that it ends with success.
	 */
	private void run(Class<? extends PrintOptionsBase> options, DocumentCube document) throws Exception
	{
		List<String> messages = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what + " " + msg.getData().getString("TEXT")));
		// The options class is built by reflection, so every options class passed in needs a
		// public constructor taking a Context; the application serves as that Context.
		PrintingTask task = new PrintingTask(options.getConstructor(Context.class).newInstance(Application.getInstance().getApplication()), _configuration);
		task.setHandler(handler);
		task.setListCheckedDocuments(Collections.singletonList(document));
		// doInBackground is called directly on the test thread, so printing has finished when it
		// returns, while the handler's messages are only queued on the main looper.
		task.doInBackground();
		// Idling the main looper delivers the queued messages into the list, each as its what code
		// followed by its TEXT value.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the last message counts: it must carry the Success code, and the whole list is
		// shown if it does not.
		assertTrue(messages.toString(), messages.get(messages.size() - 1).startsWith(HandlerMessage.Success.getValue() + " "));
	}

	/**
	 * Prints the document (as the given type) and returns what the printer received for it; the
	 * text holds the number, customer, line and gross total, no line wider than the paper holds at
	 * the densest print (columns).
	 */
	private String print(Document document, DocumentType type, Class<? extends PrintOptionsBase> options, int columns, String commands) throws Exception
	{
		// Bytes received from earlier prints in the same test are skipped by starting at this
		// length.
		int start = _printer.getReceived().length;
		run(options, new DocumentCube(document.getDocumentId(), type.getValue(), document.getNumber(), 101));
		// The connection closes after the print; the stand-in may still be reading the last bytes.
		for (int wait = 0; wait < 50 && _printer.getReceived().length == start; wait++)
			Thread.sleep(20);
		// The loop above polls for at most 50 × 20 ms = 1 s until the first new byte arrives; this
		// extra pause gives the remaining bytes time to land.
		Thread.sleep(100);
		// windows-1250 maps each byte to one character, so the byte count taken before the print
		// is also the character index to cut at.
		String printed = _printer.getReceivedText("windows-1250").substring(start);
		// Removing the commands leaves only printable text, so their bytes do not count against
		// the column limit; the returned value still holds them.
		String text = printed.replaceAll(commands, "");
		// A run of CR and LF splits as one, so blank lines give no empty entries; every remaining
		// line must fit in columns.
		for (String line : text.split("[\r\n]+"))
			assertTrue(type + " " + line.length() + ": " + line, line.length() <= columns);
		assertContent(type, document, text);
		return printed;
	}

	/** The document's number, customer, line and total in the text, its lines joined (a text too long for its line goes on in the next one). */
	private static void assertContent(DocumentType type, Document document, String text)
	{
		// Collapsing whitespace to single spaces joins wrapped lines, so a name broken across two
		// lines still matches.
		text = text.replaceAll("\\s+", " ");
		assertTrue(type + " " + document.getNumber(), text.contains(document.getNumber()));
		assertTrue(type + " Sklep Pod Lipą", text.contains("Sklep Pod Lipą"));
		assertTrue(type + " Kawa", text.contains("Kawa"));
		// 36.94 is the gross of 3 × 10.01 = 30.03 net plus 23 % tax.
		assertTrue(type + " 36.94", text.contains("36.94"));
	}

	@Test
	public void savedDocumentsOfEachKindArePrintedOnThermalPrinters() throws Exception
	{
		Document invoice = PrintingFixture.save(new DocumentTradeBL(PrintingFixture.now()), DocumentType.Faktura);
		Document order = PrintingFixture.save(new DocumentOrderBL(PrintingFixture.now()), DocumentType.ZamowienieOdb);
		Document offer = PrintingFixture.save(new DocumentOrderBL(PrintingFixture.now()), DocumentType.Offer);
		Document issue = PrintingFixture.save(new DocumentWarehouseBL(PrintingFixture.now()), DocumentType.Wz);
		// Thermal commands to strip: ESC followed by @, or ESC ! with one argument byte.
		String thermal = "\u001b(@|!.)";

		configure(PrinterType.KThermal, ThermalPrinterModelType.Paper4Inch);
		print(invoice, DocumentType.Faktura, PrintOptionsTradeDoc.class, 80, thermal);
		print(order, DocumentType.ZamowienieOdb, PrintOptionsOrderDoc.class, 80, thermal);
		// The saved order is printed a second time, as a pro forma invoice with the trade document
		// options.
		print(order, DocumentType.ProformaInvoice, PrintOptionsTradeDoc.class, 80, thermal);
		print(offer, DocumentType.Offer, PrintOptionsOfferDoc.class, 80, thermal);
		// After this print, order, offer and issue have each been printed. The count that follows
		// counts rows, so the order printed twice adds only one.
		print(issue, DocumentType.Wz, PrintOptionsWarehouseDoc.class, 80, thermal);
		// Printed documents count their prints (an invoice only on a fiscal printer).
		assertEquals(3, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(1) from dbo_Document where PrintCount > 0")).intValue());

		// 59 characters in font A are 79 in font B, which the tables print in.
		configure(PrinterType.KThermal, ThermalPrinterModelType.Paper3Inch);
		// The documents saved above are reprinted; only the column limit changes, to 79.
		print(invoice, DocumentType.Faktura, PrintOptionsTradeDoc.class, 79, thermal);
		print(order, DocumentType.ZamowienieOdb, PrintOptionsOrderDoc.class, 79, thermal);
		print(issue, DocumentType.Wz, PrintOptionsWarehouseDoc.class, 79, thermal);
	}

	@Test
	public void savedDocumentsOfEachKindArePrintedOnTextPrinter() throws Exception
	{
		Document order = PrintingFixture.save(new DocumentOrderBL(PrintingFixture.now()), DocumentType.ZamowienieOdb);
		// ESC/P commands to strip: ESC with one of @ E F 4 5, ESC with one of - W w P M plus one
		// argument byte, or a form feed.
		String escP = "\u001b([@EF45]|[-WwPM].)|\f";

		// ESC/P: 136 columns at CPI17 (160 at CPI20), a form feed after the document.
		configure(PrinterType.KTextA4, ThermalPrinterModelType.Paper4Inch);
		// print returns the text with its commands, so the form feed at the end is still there to
		// check. This invoice is saved anew, not shared with the other prints.
		assertTrue(print(PrintingFixture.save(new DocumentTradeBL(PrintingFixture.now()), DocumentType.Faktura), DocumentType.Faktura, PrintOptionsTradeDoc.class, 160, escP).endsWith("\f"));
		print(order, DocumentType.ZamowienieOdb, PrintOptionsOrderDoc.class, 160, escP);
		print(order, DocumentType.ProformaInvoice, PrintOptionsTradeDoc.class, 160, escP);
		print(PrintingFixture.save(new DocumentOrderBL(PrintingFixture.now()), DocumentType.Offer), DocumentType.Offer, PrintOptionsOfferDoc.class, 160, escP);
		print(PrintingFixture.save(new DocumentWarehouseBL(PrintingFixture.now()), DocumentType.Wz), DocumentType.Wz, PrintOptionsWarehouseDoc.class, 160, escP);
	}

	@Test
	public void savedInvoiceIsExportedToReadablePdf() throws Exception
	{
		Document invoice = PrintingFixture.save(new DocumentTradeBL(PrintingFixture.now()), DocumentType.Faktura);
		// The file path comes from the DocumentCube set below, and the file read afterwards is
		// that path with .pdf added.
		configure(PrinterType.KPdfFilePrintout, ThermalPrinterModelType.Paper4Inch);
		DocumentCube document = new DocumentCube(invoice.getDocumentId(), DocumentType.Faktura.getValue(), invoice.getNumber(), 101);
		document.setFilePath(new File(Application.getInstance().getApplication().getCacheDir(), "FV_1").getPath());

		run(PrintOptionsTradeDoc.class, document);

		// One character a byte, so that the positions are the file's offsets.
		String pdf = new String(Files.readAllBytes(Paths.get(document.getFilePath() + ".pdf")), "windows-1250");
		// The file must open with the PDF 1.4 header and close with the end-of-file marker and a
		// newline.
		assertTrue(pdf.startsWith("%PDF-1.4\n"));
		assertTrue(pdf.endsWith("%%EOF\n"));
		// "startxref" is 9 characters long, and the first number after it is the byte offset of
		// the cross-reference table.
		int xref = Integer.parseInt(pdf.substring(pdf.lastIndexOf("startxref") + 9).trim().split("\\s")[0]);
		// Only in-use entries match: a ten-digit offset, generation 00000 and n. A free entry,
		// marked f, does not match.
		Matcher entry = Pattern.compile("(\\d{10}) 00000 n").matcher(pdf.substring(xref));
		int object = 0;
		while (entry.find())
			assertTrue(pdf.startsWith(++object + " 0 obj", Integer.parseInt(entry.group(1))));
		// At least nine objects must be listed.
		assertTrue(object > 8);
		StringBuilder shown = new StringBuilder();
		// Each literal string shown by a Tj operator becomes one line of the text checked below.
		Matcher text = Pattern.compile("\\((.*?)\\) Tj").matcher(pdf);
		while (text.find())
			shown.append(text.group(1)).append('\n');
		assertContent(DocumentType.Faktura, invoice, shown.toString());
	}
}
