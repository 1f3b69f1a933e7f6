package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinter;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import standin.PrinterStandIn;

/**
 * The layout rules the document layouts rely on (columns with separators in the printer's line
 * length, full-width elements, word wrap, header splitting) and a print sent to a thermal printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrintLayoutTest {

	/** A small layout in the style of the 80-column ones. */
	private static class SampleLayout extends PrintBase {
		SampleLayout(Context context) {
			super(new PrintOptionsOrderDoc(context));
		}

		@Override
		public void create(Integer documentId) {
			setFontDensity(PrintElement.CPI20);
			PrintSection section = new PrintSection(this, 4);
			addSection(section);
			PrintRow row = section.createRow();
			TextField.Builder title = new TextField.Builder(row);
			title.value("Zamówienie nr ZO 7").widthChar(-1).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.BOLD);
			row.add(title.build());
			row = section.createRow();
			addTableColum(row, 1, 3, PrintElement.ALIGN_RIGHT, "");
			addTableColum(row, "Mleko", 58, PrintElement.ALIGN_LEFT, " ");
			addTableColum(row, "3.50", 17, PrintElement.ALIGN_RIGHT, "|");
			row = section.createRow();
			row.setFontDensity(PrintElement.CPI12);
			row.add(new HorizontalLine.Builder(row).value("=").widthChar(-1).build());
		}
	}

	private SampleLayout layout(int pageSize) {
		SampleLayout print = new SampleLayout(RuntimeEnvironment.getApplication());
		print.setPageSize(pageSize);
		print.create(7);
		return print;
	}

	@Test
	public void columnsAndFullWidthElementsFollowThePrinterLineLength() {
		List<String> lines = layout(80).getTextLines();

		assertEquals(31 + 18, lines.get(0).length());
		assertTrue(lines.get(0).startsWith(spaces(31) + "Zamówienie nr ZO 7"));
		assertEquals("  1 Mleko" + spaces(53) + "|" + spaces(13) + "3.50", lines.get(1));
		assertEquals(80, lines.get(1).length());
		// CPI12 on a CPI20 line of 80 characters: 48 characters.
		assertEquals(repeat('=', 48), lines.get(2));
		assertEquals(repeat('=', 35), layout(59).getTextLines().get(2));
	}

	@Test
	public void textIsWrappedAndHeadersSplitForColumns() {
		SampleLayout print = layout(80);
		List<String> rows = new ArrayList<String>();

		print.textToRows(rows, "Mleko UHT 3,2% karton 1l", 10, 0);
		assertEquals(Arrays.asList("Mleko UHT", "3,2%", "karton 1l"), rows);
		rows.clear();
		print.textToRows(rows, "Przedsiębiorstwo Handlowe", 10, 2);
		assertEquals(Arrays.asList("Przedsiębi", "orstwo"), rows);
		assertArrayEquals(new String[] {"Ilość", ""}, print.splitRows("Ilość", "\n", 2));
		assertArrayEquals(new String[] {"Jedn.", "miary"}, print.splitRows("Jedn.\nmiary", "\n", 2));
	}

	@Test
	public void thermalPrinterSendsTheLaidOutLinesToTheConfiguredAddress() throws Exception {
		PrinterStandIn standIn = new PrinterStandIn(false);
		int port = standIn.start(0);
		try {
			Context context = RuntimeEnvironment.getApplication();
			PrinterConfiguration configuration = new PrinterConfiguration(context, false);
			configuration.setPrinterType(PrinterType.KThermal.getValue());
			configuration.setConnectionType(ConnectionType.WIFI.getValue());
			configuration.setDeviceIpAddress("127.0.0.1:" + port);
			configuration.save();

			ThermalPrinter printer = (ThermalPrinter) PrinterFactory.getPrinter(new PrinterConfiguration(context, false), false);
			SampleLayout print = layout(printer.getPageSize());

			assertTrue(printer.print(print, null, null));
			Thread.sleep(200);
			String received = standIn.getReceivedText("windows-1250");
			assertTrue(received.startsWith("\u001b@"));
			// Each segment in ESC ! mode: font B (CPI20), bold added for the title.
			assertTrue(received.contains("\u001b!\u0009" + spaces(31) + "Zamówienie nr ZO 7"));
			assertTrue(received.contains("\u001b!\u0001  1\u001b!\u0001 \u001b!\u0001Mleko"));
		} finally {
			standIn.stop();
		}
	}

	private static String spaces(int count) {
		return repeat(' ', count);
	}

	private static String repeat(char c, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}
}
