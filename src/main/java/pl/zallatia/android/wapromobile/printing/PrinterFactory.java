/*
 * Maps the stored printer type to a new printer object on each call; only KTextA4 looks at
 * printToFile.
 */
package pl.zallatia.android.wapromobile.printing;

import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.printing.printer.PdfFilePrinter;
import pl.zallatia.android.wapromobile.printing.printer.TextFilePrinter;
import pl.zallatia.android.wapromobile.printing.printer.TextPrinter;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinter;

/**
 * The printer for the configured printer type; null when the type prints no documents here
 * (none, the Posnet fiscal printer, a graphic printer, Google Cloud Print).
 */
public class PrinterFactory {

	public static IPrinter getPrinter(PrinterConfiguration configuration, boolean printToFile) {
		PrinterType type = PrinterType.getType(configuration.getPrinterType());
		switch (type) {
			case KTextA4:
				// With printToFile, the A4 text print goes to a file instead of the configured
				// device. KTextFilePrintout always writes a file, and the PDF and
				// other-application types share the PDF printer.
				return printToFile ? new TextFilePrinter() : new TextPrinter(configuration);
			case KTextFilePrintout:
				return new TextFilePrinter();
			case KPdfFilePrintout:
			case KOtherApplication:
				return new PdfFilePrinter();
			case KThermal:
				return new ThermalPrinter(configuration);
			default:
				return null;
		}
	}
}
